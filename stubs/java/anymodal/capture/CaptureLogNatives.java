/*
 * Stand-in engine (not product code): the capture log. Lines written by writeLine carry level
 * LINE_LEVEL and are logged while the threshold is at most that level (the threshold starts at 0).
 * Logging goes to the last enabled target: a plain file, an encrypted file in the format of
 * anymodal.cdslib.Crypto (rewritten whole at each line, so that it is always readable), or the
 * file that the environment variable CAPTURE_LOG_FILE names. The size and rotation arguments of
 * the long forms are accepted and not served.
 */
package anymodal.capture;

import anymodal.cdslib.Crypto;
import com.talmezo.cds.cdslib.EncryptionUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CaptureLogNatives {
    static final int LINE_LEVEL = 2;

    private static int threshold_ = 0;
    private static File file_;
    private static Crypto.Key key_;
    private static ByteArrayOutputStream lines_;

    private CaptureLogNatives() {
    }

    static synchronized void writeLine(String line) throws IOException {
        if (file_ == null || threshold_ > LINE_LEVEL)
            return;
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        if (key_ == null) {
            try (OutputStream out = new java.io.FileOutputStream(file_, true)) {
                out.write(bytes);
            }
        } else {
            lines_.write(bytes);
            Files.write(file_.toPath(), key_.seal(lines_.toByteArray()));
        }
    }

    static synchronized void setLogThreshold(int threshold) {
        threshold_ = threshold;
    }

    static synchronized void enableLoggingByFile(String file, boolean append, long l, long l1, String s1, long l2, boolean flag1) throws IOException {
        enableLoggingByFile(file, append, l, l1, s1, l2);
    }

    static synchronized void enableLoggingByFile(String file) throws IOException {
        enableLoggingByFile(file, true, 0, 0, null, 0);
    }

    /** Without append, the file is started anew. */
    static synchronized void enableLoggingByFile(String file, boolean append, long l, long l1, String s1, long l2) throws IOException {
        file_ = new File(file);
        key_ = null;
        if (!append)
            Files.deleteIfExists(file_.toPath());
    }

    static synchronized void enableLoggingByEnvironment() throws IOException {
        String file = System.getenv("CAPTURE_LOG_FILE");
        if (file != null)
            enableLoggingByFile(file);
    }

    static synchronized void enableLoggingByEncryptedFile(String file, String passPhrase, String salt, boolean append, long l, long l1, String s3, long l2, boolean flag1) throws IOException {
        enableLoggingByEncryptedFile(file, passPhrase, salt, append, l, l1, s3, l2);
    }

    static synchronized void enableLoggingByEncryptedFile(String file, String passPhrase, String salt) throws IOException {
        enableLoggingByEncryptedFile(file, passPhrase, salt, true, 0, 0, null, 0);
    }

    /** With append, the lines already in the file are kept. */
    static synchronized void enableLoggingByEncryptedFile(String file, String passPhrase, String salt, boolean append, long l, long l1, String s3, long l2) throws IOException {
        file_ = new File(file);
        key_ = new Crypto.Key(passPhrase, salt, EncryptionUtility.EncodingType.NONE.intValue(), Crypto.AES);
        lines_ = new ByteArrayOutputStream();
        if (append && file_.isFile())
            lines_.write(new Crypto.Key(passPhrase, salt, EncryptionUtility.EncodingType.NONE.intValue(), Crypto.ANY_TYPE).open(Files.readAllBytes(file_.toPath())));
    }
}
