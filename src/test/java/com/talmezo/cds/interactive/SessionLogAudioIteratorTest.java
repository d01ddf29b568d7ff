package com.talmezo.cds.interactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import anymodal.tools.Results;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.ISampleStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionLogAudioIteratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Sample t of the test audio is t (mod 30000), so a cut's first sample tells where it starts. */
    static void writeWav(File f, int rate, int n) throws Exception {
        // Two bytes per sample, little-endian, to match the format given to AudioSystem.write.
        ByteBuffer b = ByteBuffer.allocate(2 * n).order(ByteOrder.LITTLE_ENDIAN);
        for (int t = 0; t < n; t++)
            b.putShort((short) (t % 30000));
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), format, n), AudioFileFormat.Type.WAVE, f);
    }

    private SessionLog log(String... lines) throws Exception {
        File file = tmp.newFile();
        // The lines are joined with "\n" and the text has no trailing newline.
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return ClientSideRecognizer.readSessionLog(file.getPath());
    }

    /** A local recognizer logging its session is replayed, one cut per result (8 kHz, 0.1 s pad = 101 ms). */
    @Test
    public void recognizedSessionIsReplayed() throws Exception {
        File store = tmp.newFolder("store");
        ClientSideRecognizer local = new ClientSideRecognizer(null, new StorageManager(store.getPath()));
        local.configureSessionLogging(3, 1 << 20, false, false);
        // 12000 frames at 8 kHz are 1.5 s. A 750 ms result ends at frame 6000.
        writeWav(new File(tmp.getRoot(), "a.wav"), 8000, 12000);   // audio id 1, 1.5 s: two results of 750 ms
        writeWav(new File(tmp.getRoot(), "b.wav"), 8000, 8000);    // audio id 2, 1 s: one result
        Files.writeString(tmp.getRoot().toPath().resolve("a.txt"), "the patient is stable\nno acute distress\n");
        Files.writeString(tmp.getRoot().toPath().resolve("b.txt"), "follow up in two weeks\n");
        AsyncRecognizer rec = (AsyncRecognizer) AsyncRecognizerFactory.construct(1, "local");
        for (String wav : new String[] {"a.wav", "b.wav"})
            rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(new File(tmp.getRoot(), wav).getPath()), "wav"));
        local.configureSessionLogging(0, 0, false, false); // later local recognizers of this process log nothing

        // The store's session log is numbered 1, so session-1.log is the one written by the two
        // recordings above.
        SessionLog log = ClientSideRecognizer.readSessionLog(new File(store, "session-logs/session-1.log").getPath());
        SegmentResult[] results = log.getResults();
        String[] texts = new String[results.length];
        for (int i = 0; i < results.length; i++)
            texts[i] = String.join(" ", Results.tokens(results[i].getPartialResultTokenSequence()));
        assertArrayEquals(new String[] {"the patient is stable", "no acute distress", "follow up in two weeks"}, texts);

        // A pad of 0.1 s comes to 101 ms at 8 kHz, so the first cut is (750 + 101) * 8 = 6808
        // frames.
        SessionLogAudioIterator it = new SessionLogAudioIterator(log, 0.1f);
        int[] counts = new int[3];
        short[] firsts = new short[3];
        int k = 0;
        while (it.hasNext()) {
            ISampleStream s = it.next();
            // 100000 is more than any cut holds, so one read returns the whole cut.
            short[] d = s.read(100000);
            counts[k] = d.length;
            // Since writeWav stores sample t as t, a cut's first sample is the frame it starts at
            // within its wav.
            firsts[k++] = d[0];
            s.dispose();
        }
        assertEquals(3, k);
        // (750+101)*8 from frame 0; from frame 6000 to the end of a; all of b
        assertArrayEquals(new int[] {6808, 6000, 8000}, counts);
        // The second cut starts at 750 ms * 8 = frame 6000 and is clipped at a's end (12000). The
        // pad does not reach past a stream's end. b is a new stream, so its cut starts at 0.
        assertArrayEquals(new short[] {0, 6000, 0}, firsts);
        // same() reads the last cut again, all 8000 frames of b.
        assertEquals(8000, it.same().read(100000).length);
        it.dispose();
    }

    /** The end frame of a long segment (140 s at 16 kHz) does not overflow int. */
    @Test
    public void longSegmentEndsAtItsStreamEnd() throws Exception {
        writeWav(new File(tmp.getRoot(), "a.wav"), 16000, 16000);
        // 140000 ms * 16 frames per ms = 2,240,000,000, which is above int's 2,147,483,647. The
        // cut runs from 250 ms (frame 4000) to the stream's end at frame 16000.
        SessionLogAudioIterator it = new SessionLogAudioIterator(log("firstAudioId 1", "stream 0 a.wav", "result 1 1 250 140000"), 0f);
        assertEquals(16000 - 4000, it.next().read(100000).length);
    }

    /** A segment starting before its stream is refused, not cut from a negative frame. */
    @Test
    public void segmentBeforeItsStreamIsRefused() throws Exception {
        writeWav(new File(tmp.getRoot(), "a.wav"), 16000, 1600);
        // The stream begins at 2000 ms and the segment at 1500 ms. This would be frame (1500 -
        // 2000) * 16 = -8000.
        SessionLogAudioIterator it = new SessionLogAudioIterator(log("firstAudioId 1", "stream 2000 a.wav", "result 4 1 1500 100"), 0f);
        try {
            it.next();
            fail();
        } catch (SessionLogAudioIterator.IllegalStateException e) {
            assertTrue(e.getMessage().contains("resultId=4"));
        }
    }

    /** A log without a first audio id has no segments. */
    @Test
    public void logWithoutFirstAudioIdHasNoSegments() throws Exception {
        // The result line is ignored because no firstAudioId line precedes it.
        SessionLogAudioIterator it = new SessionLogAudioIterator(log("result 1 1 0 100"), 0f);
        assertFalse(it.hasNext());
        it.dispose();
    }
}
