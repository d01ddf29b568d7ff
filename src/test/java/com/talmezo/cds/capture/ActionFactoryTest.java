/*
 * Checks that ActionFactory converts audio between WAV and edit-stream form without changing any
 * sample. It covers the route through files and through in-memory streams, concatenation of edit
 * streams, and reading WAV and edit-stream files that EncryptionUtility has encrypted with a
 * passphrase and salt. The helpers build a ramp of samples, write it as 16-bit mono little-endian
 * WAV and read it back through an ISampleStream. Every assertion compares whole sample arrays
 * exactly.
 */
package com.talmezo.cds.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.cdslib.EncryptionUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a sawtooth ramp (t*step) % 20000 - 10000, which stays in [-10000, 9999] and so fits a
     * short; for example step 37 gives -10000, -9963, -9926, -9889. The largest product used here
     * is 3999*37 = 147963, far below int overflow.
     */
    private static short[] samples(int n, int step) {
        short[] s = new short[n];
        for (int t = 0; t < n; t++)
            s[t] = (short) ((t * step) % 20000 - 10000);
        return s;
    }

    private static void writeWav(File f, short[] s, int rate) throws Exception {
        // Two bytes per sample, in little-endian order to match the bigEndian=false flag of the
        // AudioFormat below.
        ByteBuffer b = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
        for (short v : s)
            b.putShort(v);
        // The format is the given rate, 16 bits, one channel, signed, little-endian; the frame
        // length is s.length because a mono frame is one sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), new AudioFormat(rate, 16, 1, true, false), s.length),
                AudioFileFormat.Type.WAVE, f);
    }

    private static short[] read(ISampleStream s) {
        // Asks for up to 1<<20 = 1,048,576 samples in one call, far more than any test writes, and
        // the assertions rely on that single call returning the whole stream.
        return s.read(1 << 20);
    }

    private static short[] readWav(IInputStream wav) {
        // Parses an in-memory WAV stream by naming its format "wav", then reads all its samples.
        return read(AudioConversionTools.readSampleStreamFromStream(wav, "wav"));
    }

    /** A WAV converted to an edit stream and back keeps its samples; an encrypted WAV is read with its passphrase. */
    @Test
    public void wavToEditStreamAndBackKeepsSamples() throws Exception {
        // 4000 samples at 16000 Hz make a quarter second of audio.
        short[] audio = samples(4000, 37);
        File wav = new File(tmp.getRoot(), "a.wav");
        File es = new File(tmp.getRoot(), "a.es");
        File back = new File(tmp.getRoot(), "back.wav");
        writeWav(wav, audio, 16000);

        // Chains WAV to edit stream to WAV through files, so the last check covers both directions
        // at once.
        ActionFactory.convertWavFile(wav.getPath(), es.getPath(), false);
        ActionFactory.convertEditStreamFile(es.getPath(), back.getPath(), false);
        // Four read paths must yield the same array: the round-tripped WAV file, the edit-stream
        // file read directly, a WAV stream made from the edit-stream file, and one made from an
        // open input stream with null passphrase and salt.
        assertArrayEquals(audio, read(ActionFactory.retrieveSampleStream(back.getPath())));
        assertArrayEquals(audio, read(ActionFactory.retrieveSampleStream(es.getPath())));
        assertArrayEquals(audio, readWav(ActionFactory.convertEditStreamFile(es.getPath(), false)));
        assertArrayEquals(audio, readWav(ActionFactory.convertEditStreamToWavStream(new FileInputStream(es.getPath()), false, null, null)));

        File encrypted = new File(tmp.getRoot(), "a.wav.enc");
        FileOutputStream out = new FileOutputStream(encrypted.getPath());
        // Encrypts the raw WAV bytes with AES and no text encoding; the helper reports success as
        // a boolean, which must be true.
        assertTrue(EncryptionUtility.feedToEncryptingStream(new FileInputStream(wav.getPath()), out, "secret", "pepper",
                EncryptionUtility.EncodingType.NONE, EncryptionUtility.EncryptionType.AES));
        // The output is closed before the encrypted file is opened for reading.
        out.close();
        assertArrayEquals(audio, readWav(ActionFactory.getWavStreamForEncryptedWavFile(encrypted.getPath(), "secret", "pepper")));
        // A wrong passphrase must raise; if the call returns, the AssertionError is an Error, not
        // an Exception, so the catch lets it through and the test fails.
        try {
            ActionFactory.getWavStreamForEncryptedWavFile(encrypted.getPath(), "wrong", "pepper");
            throw new AssertionError("read with a wrong passphrase");
        } catch (Exception expected) {
            // the stand-in refuses the wrong key
        }
    }

    /** Encrypted edit streams, and concatenation in the order given. */
    @Test
    public void encryptedEditStreamsAndConcatenation() throws Exception {
        // Both clips use 8000 Hz and have different lengths (1000 and 500 samples) and steps, so
        // their order in the joined stream can be told apart.
        short[] a = samples(1000, 11);
        short[] b = samples(500, 53);
        File wa = new File(tmp.getRoot(), "a.wav");
        File wb = new File(tmp.getRoot(), "b.wav");
        writeWav(wa, a, 8000);
        writeWav(wb, b, 8000);
        File ea = new File(tmp.getRoot(), "a.es");
        File eb = new File(tmp.getRoot(), "b.es");
        ActionFactory.convertWavFile(wa.getPath(), ea.getPath(), false);
        ActionFactory.convertWavFile(wb.getPath(), eb.getPath(), false);

        File joined = new File(tmp.getRoot(), "ba.es");
        // Joins the files in the order given, b before a, so b must fill samples 0 to 500 and a
        // samples 500 to 1500.
        ActionFactory.concatenateEsFiles(new String[] {eb.getPath(), ea.getPath()}, joined.getPath(), false);
        short[] ba = read(ActionFactory.retrieveSampleStream(joined.getPath()));
        assertEquals(1500, ba.length);
        assertArrayEquals(b, java.util.Arrays.copyOfRange(ba, 0, 500));
        assertArrayEquals(a, java.util.Arrays.copyOfRange(ba, 500, 1500));

        File encrypted = new File(tmp.getRoot(), "a.es.enc");
        FileOutputStream out = new FileOutputStream(encrypted.getPath());
        // This time the ciphertext is Base64-encoded, unlike the raw encrypted WAV in the first
        // test.
        assertTrue(EncryptionUtility.feedToEncryptingStream(new FileInputStream(ea.getPath()), out, "secret", "salt",
                EncryptionUtility.EncodingType.BASE64, EncryptionUtility.EncryptionType.AES));
        out.close();
        // The encrypted edit stream is read two ways: by file path, and through the general
        // converter, which here gets the passphrase and salt instead of the nulls used for plain
        // input.
        assertArrayEquals(a, readWav(ActionFactory.getWavStreamForEncryptedEsFile(encrypted.getPath(), "secret", "salt", false)));
        assertArrayEquals(a, readWav(ActionFactory.convertEditStreamToWavStream(new FileInputStream(encrypted.getPath()), false, "secret", "salt")));
    }
}
