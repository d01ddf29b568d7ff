/* Stand-in engine (not product code): EncryptionUtility over the format of Crypto. */
package anymodal.cdslib;

import anymodal.Handles;
import anymodal.cdslib.Crypto.Key;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.IOutputStream;
import com.talmezo.cds.cdslib.BlockCipherDecryptionEngine;
import com.talmezo.cds.cdslib.BlockCipherEncryptionEngine;
import com.talmezo.cds.cdslib.EncryptedInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class EncryptionUtilityNatives {
    private EncryptionUtilityNatives() {
    }

    static IInputStream decrypt(IInputStream input, String passPhrase, String salt, int encoding) {
        return Handles.wrap(IInputStream.class, new Crypto.TransformingInput(Handles.get(input),
                new Key(passPhrase, salt, encoding, Crypto.ANY_TYPE), false));
    }

    static IOutputStream decrypt(IOutputStream output) {
        return Handles.wrap(IOutputStream.class, new Crypto.TransformingOutput(Handles.get(output),
                Key.builtIn(0, Crypto.ANY_TYPE), false));
    }

    static boolean decryptFile(String encryptedFile, String decryptedFile) {
        return transformFile(encryptedFile, decryptedFile, Key.builtIn(0, Crypto.ANY_TYPE), false);
    }

    /** Writes out the contents of in, sealed or opened; false when reading, the cipher or writing fails. */
    private static boolean transformFile(String in, String out, Key key, boolean seal) {
        try {
            Files.write(Path.of(out), key.apply(Files.readAllBytes(Path.of(in)), seal));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static String decryptString(String stringToDecrypt) throws Exception {
        return new String(Key.builtIn(Crypto.BASE64, Crypto.ANY_TYPE).open(stringToDecrypt.getBytes(StandardCharsets.US_ASCII)),
                StandardCharsets.UTF_8);
    }

    static IInputStream encrypt(IInputStream input, int encryption) {
        return Handles.wrap(IInputStream.class, new Crypto.TransformingInput(Handles.get(input), Key.builtIn(0, encryption), true));
    }

    static IOutputStream encrypt(IOutputStream output, String passPhrase, String salt, int encoding, int encryption) {
        return Handles.wrap(IOutputStream.class, new Crypto.TransformingOutput(Handles.get(output),
                new Key(passPhrase, salt, encoding, encryption), true));
    }

    static boolean encryptFile(String decryptedFile, String encryptedFile, int encryption) {
        return transformFile(decryptedFile, encryptedFile, Key.builtIn(0, encryption), true);
    }

    static String encryptString(String stringToEncrypt) throws Exception {
        return new String(Key.builtIn(Crypto.BASE64, Crypto.AES).seal(stringToEncrypt.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.US_ASCII);
    }

    static boolean feedToDecryptingStream(IInputStream input, IOutputStream output, String passPhrase, String salt, int encoding) {
        return feed(input, output, new Key(passPhrase, salt, encoding, Crypto.ANY_TYPE), false);
    }

    static boolean feedToEncryptingStream(IInputStream input, IOutputStream output, String passPhrase, String salt, int encoding, int encryption) {
        return feed(input, output, new Key(passPhrase, salt, encoding, encryption), true);
    }

    /** Copies input, sealed or opened, to output; false when reading, the cipher or writing fails. */
    private static boolean feed(IInputStream input, IOutputStream output, Key key, boolean seal) {
        try {
            byte[] data = Handles.<InputStream>get(input).readAllBytes();
            OutputStream out = Handles.get(output);
            out.write(key.apply(data, seal));
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static BlockCipherDecryptionEngine setupDecryptionEngine(EncryptedInputStream encryptedIn, String passPhrase, String salt, int encoding, int encryption) {
        Key key = new Key(passPhrase, salt, encoding, encryption);
        Handles.<Crypto.TransformingInput>get(encryptedIn).key_ = key;
        return Handles.wrap(BlockCipherDecryptionEngine.class, key);
    }

    static BlockCipherEncryptionEngine setupEncryptionEngine(String passPhrase, String salt, int encoding, int encryption) {
        return Handles.wrap(BlockCipherEncryptionEngine.class, new Key(passPhrase, salt, encoding, encryption));
    }
}
