/*
 * Checks that CaptureLog writes lines to a plain file only while the threshold lets them through.
 * It also checks writing to an encrypted log that EncryptionUtility can decrypt with the same
 * passphrase and salt.
 */
package com.talmezo.cds.capture;

import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.talmezo.cds.cdslib.EncryptionUtility;
import com.talmezo.cds.cdslib.EncryptionUtility.EncodingType;
import com.talmezo.cds.cdslib.Library;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaptureLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Lines reach a plain log while the threshold lets them, and an encrypted log that decrypts. */
    @Test
    public void logsToPlainAndEncryptedFiles() throws Exception {
        // Library.init runs before any logging is enabled.
        Library.init();
        File plain = new File(tmp.getRoot(), "capture.log");
        CaptureLog.enableLoggingByFile(plain.getPath(), false, 0, 0, null, 0);
        // writeLine takes no level; a threshold of 0 lets a line through and a threshold of 9
        // drops it, so only "first" and "second" reach the file, each ending in a newline.
        CaptureLog.setLogThreshold(0);
        CaptureLog.writeLine("first");
        CaptureLog.setLogThreshold(9);
        CaptureLog.writeLine("suppressed");
        CaptureLog.setLogThreshold(0);
        CaptureLog.writeLine("second");
        assertEquals("first\nsecond\n", Files.readString(plain.toPath()));

        File enc = new File(tmp.getRoot(), "capture.enc");
        CaptureLog.enableLoggingByEncryptedFile(enc.getPath(), "pass", "salt");
        CaptureLog.writeLine("secret one");
        // Enabling the same encrypted file a second time keeps the earlier line: after decryption
        // both lines appear in order.
        CaptureLog.enableLoggingByEncryptedFile(enc.getPath(), "pass", "salt");
        CaptureLog.writeLine("secret two");

        File out = new File(tmp.getRoot(), "decrypted.log");
        FileOutputStream os = new FileOutputStream(out.getPath());
        // The log is decrypted with no text encoding.
        EncryptionUtility.feedToDecryptingStream(new FileInputStream(enc.getPath()), os, "pass", "salt", EncodingType.NONE);
        os.close();
        assertEquals("secret one\nsecret two\n", Files.readString(out.toPath()));
    }
}
