/* Stand-in engine (not product code): EncryptedFileInputStream, a file opened with the built-in or a given key. */
package anymodal.cdslib;

import anymodal.Handles;
import anymodal.cdslib.Crypto.Key;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.cds.cdslib.EncryptedFileInputStream;

import java.io.IOException;

public final class EncryptedFileInputStreamNatives {
    private EncryptedFileInputStreamNatives() {
    }

    static EncryptedFileInputStream construct(FileInputStream inputStream) {
        return Handles.wrap(EncryptedFileInputStream.class, new Crypto.TransformingInput(Handles.get(inputStream),
                Key.builtIn(0, Crypto.ANY_TYPE), false));
    }

    static EncryptedFileInputStream construct(String filename, String passPhrase, String salt) throws IOException {
        return Handles.wrap(EncryptedFileInputStream.class, new Crypto.TransformingInput(new java.io.FileInputStream(filename),
                new Key(passPhrase, salt, 0, Crypto.ANY_TYPE), false));
    }
}
