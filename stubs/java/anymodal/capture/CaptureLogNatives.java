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

    static synchronized void writeLine(String s) throws IOException {
        if (file_ == null || threshold_ > LINE_LEVEL)
            return;
        byte[] line = (s + "\n").getBytes(StandardCharsets.UTF_8);
        if (key_ == null) {
            try (OutputStream out = new java.io.FileOutputStream(file_, true)) {
                out.write(line);
            }
        } else {
            lines_.write(line);
            Files.write(file_.toPath(), key_.seal(lines_.toByteArray()));
        }
    }

    static synchronized void setLogThreshold(int i) {
        threshold_ = i;
    }

    static synchronized void enableLoggingByFile(String s, boolean flag, long l, long l1, String s1, long l2, boolean flag1) throws IOException {
        enableLoggingByFile(s, flag, l, l1, s1, l2);
    }

    static synchronized void enableLoggingByFile(String s) throws IOException {
        enableLoggingByFile(s, true, 0, 0, null, 0);
    }

    /** s the file, flag whether to append to it rather than start it anew. */
    static synchronized void enableLoggingByFile(String s, boolean flag, long l, long l1, String s1, long l2) throws IOException {
        file_ = new File(s);
        key_ = null;
        if (!flag)
            Files.deleteIfExists(file_.toPath());
    }

    static synchronized void enableLoggingByEnvironment() throws IOException {
        String file = System.getenv("CAPTURE_LOG_FILE");
        if (file != null)
            enableLoggingByFile(file);
    }

    static synchronized void enableLoggingByEncryptedFile(String s, String s1, String s2, boolean flag, long l, long l1, String s3, long l2, boolean flag1) throws IOException {
        enableLoggingByEncryptedFile(s, s1, s2, flag, l, l1, s3, l2);
    }

    static synchronized void enableLoggingByEncryptedFile(String s, String s1, String s2) throws IOException {
        enableLoggingByEncryptedFile(s, s1, s2, true, 0, 0, null, 0);
    }

    /** s the file, s1 the passphrase, s2 the salt, flag whether to keep the lines already in the file. */
    static synchronized void enableLoggingByEncryptedFile(String s, String s1, String s2, boolean flag, long l, long l1, String s3, long l2) throws IOException {
        file_ = new File(s);
        key_ = new Crypto.Key(s1, s2, 0, Crypto.AES);
        lines_ = new ByteArrayOutputStream();
        if (flag && file_.isFile())
            lines_.write(new Crypto.Key(s1, s2, 0, Crypto.ANY_TYPE).open(Files.readAllBytes(file_.toPath())));
    }
}
