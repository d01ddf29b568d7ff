/*
 * Round-trips data through EncryptionUtility: files with each EncryptionType, strings, and streams
 * with a passphrase, salt and text encoding. It also covers EncryptedFileInputStream and
 * EncryptedInputStream with an engine set up separately. Failures show up as false returns rather
 * than exceptions. The contents helper reads any IInputStream to its end by encrypting it into a
 * file and decrypting that file back.
 */
package com.talmezo.cds.cdslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.MemoryInputStream;
import com.talmezo.cds.cdslib.EncryptionUtility.EncodingType;
import com.talmezo.cds.cdslib.EncryptionUtility.EncryptionType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptionUtilityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] TEXT = "patient dictation, line one\nline two\n".getBytes(StandardCharsets.UTF_8);

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /** Reads a stream to its end by passing it through the stream cipher and back. */
    private byte[] contents(IInputStream in) throws Exception {
        // The "sealed" and "plain" files are reused, so each call overwrites the previous call's
        // output.
        FileOutputStream sealed = new FileOutputStream(path("sealed"));
        assertTrue(EncryptionUtility.feedToEncryptingStream(in, sealed, "p", "s", EncodingType.NONE, EncryptionType.AES));
        sealed.close();
        FileOutputStream plain = new FileOutputStream(path("plain"));
        assertTrue(EncryptionUtility.feedToDecryptingStream(new FileInputStream(path("sealed")), plain, "p", "s", EncodingType.NONE));
        plain.close();
        return Files.readAllBytes(new File(path("plain")).toPath());
    }

    /** Files and strings round trip, the file telling its own cipher. */
    @Test
    public void filesAndStringsRoundTripWithBothCiphers() throws Exception {
        Files.write(new File(path("in.txt")).toPath(), TEXT);
        // Output names come from the enum constants, which gives AES.enc and DES3.enc among them.
        for (EncryptionType type : EncryptionType.values()) {
            assertTrue(EncryptionUtility.encryptFile(path("in.txt"), path(type + ".enc"), type));
            // ISO-8859-1 maps each byte to one char, so arbitrary ciphertext can be searched for a
            // plaintext word.
            assertFalse(new String(Files.readAllBytes(new File(path(type + ".enc")).toPath()), StandardCharsets.ISO_8859_1).contains("dictation"));
            assertTrue(EncryptionUtility.decryptFile(path(type + ".enc"), path(type + ".out")));
            assertArrayEquals(TEXT, Files.readAllBytes(new File(path(type + ".out")).toPath()));
        }
        // The two ciphers give files of different sizes for the same input.
        assertNotEquals(Files.size(new File(path("DES3.enc")).toPath()), Files.size(new File(path("AES.enc")).toPath()));
        // Decrypting a file that was never encrypted returns false.
        assertFalse(EncryptionUtility.decryptFile(path("in.txt"), path("x.out")));

        // The string form takes no key argument, yet it round-trips and the ciphertext differs
        // from the input.
        String secret = EncryptionUtility.encryptString("name: Jane Roe");
        assertNotEquals("name: Jane Roe", secret);
        assertEquals("name: Jane Roe", EncryptionUtility.decryptString(secret));
    }

    @Test
    public void streamsTakePassphraseSaltAndEncoding() throws Exception {
        FileOutputStream out = new FileOutputStream(path("b64"));
        // DES3 with Base64 output, so the file must contain only Base64 alphabet characters.
        assertTrue(EncryptionUtility.feedToEncryptingStream(new MemoryInputStream(TEXT), out, "pass", "salt",
                EncodingType.BASE64, EncryptionType.DES3));
        out.close();
        assertTrue(new String(Files.readAllBytes(new File(path("b64")).toPath()), StandardCharsets.US_ASCII).matches("[A-Za-z0-9+/=]+"));

        // decrypt returns a readable stream; contents drains it.
        IInputStream decrypted = EncryptionUtility.decrypt(new FileInputStream(path("b64")), "pass", "salt", EncodingType.BASE64);
        assertArrayEquals(TEXT, contents(decrypted));

        FileOutputStream wrong = new FileOutputStream(path("wrong"));
        // The wrong passphrase fails, and so does the right passphrase read without the Base64
        // decoding the file needs.
        assertFalse(EncryptionUtility.feedToDecryptingStream(new FileInputStream(path("b64")), wrong, "other", "salt", EncodingType.BASE64));
        assertFalse(EncryptionUtility.feedToDecryptingStream(new FileInputStream(path("b64")), wrong, "pass", "salt", EncodingType.NONE));
        wrong.close();
    }

    @Test
    public void encryptedFileInputStreamReadsWithItsKey() throws Exception {
        FileOutputStream out = new FileOutputStream(path("log.enc"));
        // Written with passphrase "key" and salt "na", then read through the constructor that
        // takes the same pair.
        assertTrue(EncryptionUtility.feedToEncryptingStream(new MemoryInputStream(TEXT), out, "key", "na", EncodingType.NONE, EncryptionType.DES3));
        out.close();
        assertArrayEquals(TEXT, contents(EncryptedFileInputStream.construct(path("log.enc"), "key", "na")));

        Files.write(new File(path("in.txt")).toPath(), TEXT);
        EncryptionUtility.encryptFile(path("in.txt"), path("builtin.enc"), EncryptionType.AES);
        // A file written by encryptFile opens from a plain input stream with no key given, as the
        // test name puts it, the file telling its own cipher.
        assertArrayEquals(TEXT, contents(EncryptedFileInputStream.construct(FileInputStream.construct(path("builtin.enc")))));
    }

    @Test
    public void encryptedInputStreamUsesTheEngineSetUpForIt() throws Exception {
        FileOutputStream out = new FileOutputStream(path("e"));
        EncryptionUtility.feedToEncryptingStream(new MemoryInputStream(TEXT), out, "k", "s", EncodingType.NONE, EncryptionType.AES);
        out.close();

        // The stream has no decryption engine until setupDecryptionEngine installs the one it
        // returns.
        EncryptedInputStream in = EncryptedInputStream.construct(new FileInputStream(path("e")));
        assertNull(in.getDecryptionEngine());
        BlockCipherDecryptionEngine engine = EncryptionUtility.setupDecryptionEngine(in, "k", "s", EncodingType.NONE, EncryptionType.AES);
        assertEquals(engine, in.getDecryptionEngine());
        assertArrayEquals(TEXT, contents(in));

        EncryptedInputStream des = EncryptedInputStream.construct(new FileInputStream(path("e")));
        // A DES3 engine on AES ciphertext makes the later read fail, so the feed returns false.
        EncryptionUtility.setupDecryptionEngine(des, "k", "s", EncodingType.NONE, EncryptionType.DES3);
        assertFalse(EncryptionUtility.feedToEncryptingStream(des, new FileOutputStream(path("x")), "p", "s", EncodingType.NONE, EncryptionType.AES));
    }
}
