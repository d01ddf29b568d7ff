/* Stand-in engine (not product code): EncryptedInputStream, opened with the engine set up for it. */
package anymodal.cdslib;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.cdslib.BlockCipherDecryptionEngine;
import com.talmezo.cds.cdslib.EncryptedInputStream;

public final class EncryptedInputStreamNatives {
    private EncryptedInputStreamNatives() {
    }

    static EncryptedInputStream construct(IInputStream inputStream) {
        return Handles.wrap(EncryptedInputStream.class, new Crypto.TransformingInput(Handles.get(inputStream), null, false));
    }

    static BlockCipherDecryptionEngine getDecryptionEngine(EncryptedInputStream self) {
        return Handles.wrap(BlockCipherDecryptionEngine.class, Handles.<Crypto.TransformingInput>get(self).key_);
    }
}
