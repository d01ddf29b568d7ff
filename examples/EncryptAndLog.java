// README example: encrypts the file given on the command line, decrypts it back, and logs a line
// through CaptureLog into an encrypted log that it then prints decrypted.
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.talmezo.cds.capture.CaptureLog;
import com.talmezo.cds.cdslib.EncryptionUtility;
import com.talmezo.cds.cdslib.EncryptionUtility.EncodingType;
import com.talmezo.cds.cdslib.EncryptionUtility.EncryptionType;
import com.talmezo.cds.cdslib.Library;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class EncryptAndLog {
    public static void main(String[] args) throws Exception {
        Library.init();
        String file = args[0];

        boolean ok = EncryptionUtility.encryptFile(file, file + ".enc", EncryptionType.AES)
                && EncryptionUtility.decryptFile(file + ".enc", file + ".dec");
        boolean same = ok && Arrays.equals(Files.readAllBytes(Path.of(file)), Files.readAllBytes(Path.of(file + ".dec")));
        System.out.println(file + " -> " + file + ".enc -> " + file + ".dec: " + (same ? "same bytes" : "FAILED"));

        CaptureLog.enableLoggingByEncryptedFile(file + ".log.enc", "passphrase", "salt", false, 0, 0, null, 0);
        CaptureLog.writeLine("encrypted and decrypted " + file + ": " + (same ? "ok" : "failed"));

        FileOutputStream log = new FileOutputStream(file + ".log");
        EncryptionUtility.feedToDecryptingStream(new FileInputStream(file + ".log.enc"), log, "passphrase", "salt", EncodingType.NONE);
        log.close();
        System.out.print("capture log: " + Files.readString(Path.of(file + ".log")));
    }
}
