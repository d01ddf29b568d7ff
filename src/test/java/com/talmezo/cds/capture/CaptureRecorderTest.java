/*
 * Drives an ICaptureRecorder whose microphone plays a WAV file named by a system property.
 * Positions are in milliseconds at 8000 Hz, so each millisecond is 8 samples. The tests check the
 * samples after overwrite, insert and truncate recordings, repositioning and playback, recorder
 * properties, abort, compression settings and the sequence of state notifications. The static
 * helpers are package-visible and are reused by the device handler test.
 */
package com.talmezo.cds.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import anymodal.capture.ICaptureRecorderNatives;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaptureRecorderTest {
    static final int RATE = 8000; // 8 samples per ms

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void noMicrophone() {
        // Clears the microphone file after each test so the next test does not inherit it.
        System.clearProperty("anymodal.recorder");
    }

    /**
     * The offset shifts where the ramp starts, so clips built with different offsets and steps
     * differ sample by sample.
     */
    static short[] samples(int n, int step, int offset) {
        short[] s = new short[n];
        for (int t = 0; t < n; t++)
            s[t] = (short) ((offset + t * step) % 20000 - 10000);
        return s;
    }

    static File wav(TemporaryFolder tmp, String name, short[] s) throws Exception {
        File f = new File(tmp.getRoot(), name);
        ByteBuffer b = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
        for (short v : s)
            b.putShort(v);
        // Mono 16-bit little-endian WAV at RATE; the frame count equals the sample count.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), new AudioFormat(RATE, 16, 1, true, false), s.length),
                AudioFileFormat.Type.WAVE, f);
        return f;
    }

    /** Makes the microphone (the recorder stand-in) play f. */
    static void microphone(File f) {
        // Set before each startRecording so the next recording takes its audio from f.
        System.setProperty("anymodal.recorder", f.getPath());
    }

    /**
     * Sums the lengths first, then copies each part in order; for example lengths 200, 240, 360
     * and 400 give 1200 samples.
     */
    static short[] concat(short[]... parts) {
        int n = 0;
        for (short[] p : parts)
            n += p.length;
        short[] out = new short[n];
        int at = 0;
        for (short[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }

    /** The samples of an edit-stream file, converted back to WAV by ActionFactory. */
    static short[] editStream(TemporaryFolder tmp, File es) throws Exception {
        File back = new File(tmp.getRoot(), "back.wav");
        ActionFactory.convertEditStreamFile(es.getPath(), back.getPath(), false);
        // One read of up to 1<<20 samples; the clips here are far shorter.
        return ActionFactory.retrieveSampleStream(back.getPath()).read(1 << 20);
    }

    public static class States implements ICaptureRecorderListener {
        final List<Integer> seen = new ArrayList<>();

        public void stateChanged(int state) {
            seen.add(state);
        }
    }

    /** Record from a WAV, insert and overwrite at positions, play back; the edit stream holds the samples in order. */
    @Test
    public void recordInsertOverwriteAndPlayBack() throws Exception {
        // At 8 samples per ms: 800, 400 and 240 samples are 100, 50 and 30 ms.
        short[] a = samples(800, 37, 0);   // 100 ms
        short[] b = samples(400, 53, 7);   // 50 ms
        short[] c = samples(240, 91, 3);   // 30 ms
        File es = new File(tmp.getRoot(), "dictation.es");
        ICaptureRecorder r = ICaptureRecorderNatives.open(es.getPath(), null);
        States states = new States();
        r.addRecorderListener(states);
        assertEquals(ICaptureRecorder.RecorderState.IDLE.intValue(), r.getState());

        microphone(wav(tmp, "a.wav", a));
        // Overwriting an empty recording with a leaves both the cursor and the length at 100 ms.
        r.startRecording(ICaptureRecorder.RecordingType.OVERWRITE.intValue());
        assertEquals(ICaptureRecorder.RecorderState.RECORDING.intValue(), r.getState());
        r.stopRecording();
        assertEquals(100, r.getCurrentPos());
        assertEquals(100, r.getMaxPos());

        // Inserting b at 50 ms (sample 400) grows the length to 150 ms and leaves the cursor after
        // the insert, at 100 ms.
        r.setCurrentPos(50);
        microphone(wav(tmp, "b.wav", b));
        r.startRecording(ICaptureRecorder.RecordingType.INSERT.intValue());
        r.stopRecording();
        assertEquals(100, r.getCurrentPos());
        assertEquals(150, r.getMaxPos());

        // Overwriting c at 25 ms (sample 200) for 30 ms covers samples 200 to 440, which are
        // a[200..400) and the first 40 samples of b; the cursor ends at 55 ms and the length stays
        // 150 ms.
        r.setCurrentPos(25);
        microphone(wav(tmp, "c.wav", c));
        r.startRecording(ICaptureRecorder.RecordingType.OVERWRITE.intValue());
        r.stopRecording();
        assertEquals(55, r.getCurrentPos());
        assertEquals(150, r.getMaxPos());

        // 200 + 240 + 360 + 400 = 1200 samples, which is the 150 ms length.
        short[] expected = concat(Arrays.copyOfRange(a, 0, 200), c, Arrays.copyOfRange(b, 40, 400), Arrays.copyOfRange(a, 400, 800));
        assertArrayEquals(expected, ICaptureRecorderNatives.samples(r));

        // Read as seconds, -0.055 takes the cursor from 55 ms back by 55 ms, to 0.
        r.rePosition(-0.055f);
        assertEquals(0, r.getCurrentPos());
        // Playback runs to the end: the cursor reaches 150, the state returns to IDLE, and the
        // played samples are the whole recording.
        r.startPlayback(1.5f);
        assertEquals(150, r.getCurrentPos());
        assertEquals(ICaptureRecorder.RecorderState.IDLE.intValue(), r.getState());
        assertArrayEquals(expected, ICaptureRecorderNatives.played(r));

        // Adding a second property with the same name replaces the first: one property remains,
        // and it holds the absolute call's value and position 8.
        r.addProperty("author", "dr. who", false, 10, false);
        r.addPropertyAbsolute("author", "dr. no", true, 8, true);
        assertEquals(1, r.getProperties().length);
        ICaptureRecorderNatives.Property p = ICaptureRecorderNatives.state(r).properties.get(0);
        assertEquals("author", p.name);
        assertEquals("dr. no", p.value);
        assertEquals(8, p.position);

        // Concluding makes the recorder INACTIVE and leaves the file holding the same samples.
        r.concludeRecording();
        assertEquals(ICaptureRecorder.RecorderState.INACTIVE.intValue(), r.getState());
        assertArrayEquals(expected, editStream(tmp, es));
        // The raw state values reported, in order, across the recordings, the playback and the
        // conclusion.
        assertEquals(Arrays.asList(3, 2, 3, 2, 3, 2, 4, 2, 1), states.seen);
    }

    /** TRUNCATE drops what follows the position; abort undoes the recording in progress. */
    @Test
    public void truncateAndAbort() throws Exception {
        short[] a = samples(800, 37, 0);
        short[] c = samples(240, 91, 3);
        // No file path is given; the samples are read back from the recorder itself.
        ICaptureRecorder r = ICaptureRecorderNatives.open(null, null);
        microphone(wav(tmp, "a.wav", a));
        r.startRecording(ICaptureRecorder.RecordingType.OVERWRITE.intValue());
        r.stopRecording();

        // Truncating at 40 ms (sample 320) drops the rest of a before c is recorded: 320 + 240 =
        // 560 samples, or 70 ms.
        r.setCurrentPos(40);
        microphone(wav(tmp, "c.wav", c));
        r.startRecording(ICaptureRecorder.RecordingType.TRUNCATE.intValue());
        r.stopRecording();
        short[] truncated = concat(Arrays.copyOfRange(a, 0, 320), c);
        assertArrayEquals(truncated, ICaptureRecorderNatives.samples(r));
        assertEquals(70, r.getMaxPos());

        r.setCurrentPos(0);
        // The abort undoes the insert begun at 0: the samples are unchanged, the cursor is 0 and
        // the state is IDLE.
        r.startRecording(ICaptureRecorder.RecordingType.INSERT.intValue());
        r.abort();
        assertArrayEquals(truncated, ICaptureRecorderNatives.samples(r));
        assertEquals(0, r.getCurrentPos());
        assertEquals(ICaptureRecorder.RecorderState.IDLE.intValue(), r.getState());

        // These calls only check that the compression settings read back; no audio is recorded
        // with them.
        r.setUseCompression(true);
        r.setCompressionParameters(8, 3, false);
        assertEquals(true, r.isUseCompression());
        assertEquals(8, r.getCompressionQuality());
        assertEquals(3, r.getCompressionComplexity());
    }
}
