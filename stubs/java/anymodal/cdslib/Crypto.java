/*
 * Stand-in engine (not product code): the stand-in's own encrypted format, on javax.crypto.
 * Sealed bytes are "AMCE", one byte of EncryptionType (0 DES3, 1 AES), then the CBC/PKCS5
 * ciphertext; EncodingType BASE64 turns the whole into Base64 text. Key and IV come from the
 * passphrase and salt through PBKDF2; calls that take no key use the built-in passphrase and salt.
 * Files of the real engine are not readable in this format.
 */
package anymodal.cdslib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    static final byte[] MAGIC = "AMCE".getBytes(StandardCharsets.US_ASCII);
    public static final int AES = 1;
    static final int BASE64 = 1;
    public static final int ANY_TYPE = -1;

    /** A passphrase, salt, encoding and cipher type: the state of a block cipher engine. */
    public static final class Key {
        final String passPhrase_;
        final String salt_;
        final int encoding_;
        final int type_;

        public Key(String passPhrase, String salt, int encoding, int type) {
            passPhrase_ = passPhrase;
            salt_ = salt;
            encoding_ = encoding;
            type_ = type;
        }

        public static Key builtIn(int encoding, int type) {
            return new Key("AnyModalCapture stand-in", "built-in", encoding, type);
        }

        public byte[] seal(byte[] plain) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(MAGIC);
            out.write(type_);
            out.write(run(Cipher.ENCRYPT_MODE, type_, plain, 0, plain.length));
            return (encoding_ == BASE64) ? Base64.getEncoder().encode(out.toByteArray()) : out.toByteArray();
        }

        /** data sealed, or opened when seal is false. */
        public byte[] apply(byte[] data, boolean seal) throws IOException {
            return seal ? seal(data) : open(data);
        }

        /** The plain bytes; a wrong key, a foreign format or another cipher type than this key's fails. */
        public byte[] open(byte[] sealed) throws IOException {
            byte[] b = (encoding_ == BASE64) ? Base64.getMimeDecoder().decode(sealed) : sealed;
            if (b.length < 5 || !Arrays.equals(b, 0, 4, MAGIC, 0, 4) || (type_ != ANY_TYPE && b[4] != type_))
                throw new IOException("not in the stand-in's encrypted format for this key");
            return run(Cipher.DECRYPT_MODE, b[4], b, 5, b.length - 5);
        }

        private byte[] run(int mode, int type, byte[] data, int offset, int length) throws IOException {
            String algorithm = (type == AES) ? "AES" : "DESede";
            int keyN = (type == AES) ? 16 : 24;
            int ivN = (type == AES) ? 16 : 8;
            try {
                byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                        passPhrase_.toCharArray(), ("salt:" + salt_).getBytes(StandardCharsets.UTF_8), 1000,
                        (keyN + ivN) * 8)).getEncoded();
                Cipher c = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
                c.init(mode, new SecretKeySpec(k, 0, keyN, algorithm), new IvParameterSpec(k, keyN, ivN));
                return c.doFinal(data, offset, length);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    /** Reads its whole source sealed or opened with its key, taken at the first read. */
    static class TransformingInput extends InputStream {
        final InputStream source_;
        final boolean seal_;
        Key key_;
        private InputStream result_;

        TransformingInput(InputStream source, Key key, boolean seal) {
            source_ = source;
            key_ = key;
            seal_ = seal;
        }

        @Override
        public int read() throws IOException {
            return result().read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return result().read(b, off, len);
        }

        private InputStream result() throws IOException {
            if (result_ == null) {
                if (key_ == null)
                    throw new IOException("no decryption engine set up for this stream");
                byte[] data = source_.readAllBytes();
                result_ = new java.io.ByteArrayInputStream(key_.apply(data, seal_));
            }
            return result_;
        }
    }

    /** Writes what was written since the last flush, sealed or opened with its key, to its target at each flush. */
    static class TransformingOutput extends OutputStream {
        private final OutputStream target_;
        private final Key key_;
        private final boolean seal_;
        private final ByteArrayOutputStream buffer_ = new ByteArrayOutputStream();

        TransformingOutput(OutputStream target, Key key, boolean seal) {
            target_ = target;
            key_ = key;
            seal_ = seal;
        }

        @Override
        public void flush() throws IOException {
            if (buffer_.size() > 0)
                target_.write(key_.apply(buffer_.toByteArray(), seal_));
            buffer_.reset();
            target_.flush();
        }

        @Override
        public void write(int b) {
            buffer_.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            buffer_.write(b, off, len);
        }
    }

    private Crypto() {
    }
}
