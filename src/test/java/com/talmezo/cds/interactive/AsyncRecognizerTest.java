package com.talmezo.cds.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import anymodal.interactive.AsyncRecognizerNatives;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.audio.AudioConversionTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsyncRecognizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the results it gets (a private class: the bridge reaches it too). */
    private static class Results implements IAsyncRecognizerListener {
        final List<AsyncResult> seen = new ArrayList<>();

        public void resultReady(IAsyncRecognizer source, AsyncResult result) {
            seen.add(result);
        }
    }

    /** Two seconds of a 500 Hz tone at 16 kHz, with its transcript in a .txt beside it. */
    private File wav(String name, String transcript) throws Exception {
        // 64000 bytes hold 32000 16-bit samples, which is two seconds at 16000 samples per second.
        byte[] b = new byte[64000];
        for (int i = 0; i < 32000; i++) {
            // An amplitude of 8000 stays well inside the short range. 500 Hz at 16 kHz gives 32
            // samples per cycle.
            short v = (short) Math.round(8000 * Math.sin(2 * Math.PI * 500 * i / 16000.0));
            // The low byte comes first, to match the little-endian format (bigEndian false) passed
            // to AudioSystem.write.
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        File f = tmp.newFile(name + ".wav");
        // The length is counted in frames, not bytes: one 2-byte frame per mono sample, so 32000.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(16000, 16, 1, true, false), 32000),
                AudioFileFormat.Type.WAVE, f);
        // The transcript goes beside the wav under the same base name, and each of its lines is
        // expected back as one result.
        Files.writeString(tmp.getRoot().toPath().resolve(name + ".txt"), transcript);
        return f;
    }

    @Test
    public void recordedAndEncodedAudioGiveTheTranscript() throws Exception {
        File x = wav("x", "the patient is stable\nno acute distress\n");
        AsyncRecognizer rec = (AsyncRecognizer) AsyncRecognizerFactory.construct(1, "local");
        Results results = new Results();
        rec.addListener(results);
        // Adding the same listener a second time must not register it twice; the count of 2 below
        // would be 4 otherwise.
        rec.addListener(results); // once only

        rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(x.getPath()), "wav"));
        assertEquals(2, results.seen.size());
        AsyncResult first = results.seen.get(0), second = results.seen.get(1);
        assertEquals("the patient is stable", first.getResultAlternatives()[0].getText());
        assertEquals("no acute distress", second.getResultAlternatives()[0].getText());
        assertTrue(second.getResultId() > first.getResultId());
        // Two seconds over two transcript lines give 1000 ms per result, which is both the start
        // offset and the audioLength.
        assertEquals(first.getStartTime() + 1000, second.getStartTime());
        JSONObject detail = new JSONObject(second.getResultAlternatives()[0].getDetail());
        assertEquals(1000, detail.getLong("audioLength"));

        // the spoken portion follows the results: typed words are left out
        AsyncResult[] both = {first, second};
        // The typed words "Findings:" and "Signed" are dropped, while the final text's capitals
        // and periods are kept.
        assertEquals("The patient is stable. No acute distress.",
                AsyncRecognizer.getSpokenPortionOfFinalCorrectedText("Findings: The patient is stable. No acute distress. Signed", both));
        // A final text holding only part of a result's words yields just that part.
        assertEquals("patient", AsyncRecognizer.getSpokenPortionOfFinalCorrectedText("patient", new AsyncResult[] {first}));

        // encoded audio: WAV (stand-in format) is decoded, Opus (the default) is refused
        File y = wav("y", "follow up in two weeks");
        rec.submitEncodedAudio(new FileInputStream(y.getPath()), (int) y.length(), 0, AsyncRecognizerNatives.ENCODEDAUDIOFORMAT_WAV);
        assertEquals(3, results.seen.size());
        assertEquals("follow up in two weeks", results.seen.get(2).getResultAlternatives()[0].getText());
        try {
            // Without a format argument the audio is taken as Opus, which is refused before any
            // result is made; the count stays at 3.
            rec.submitEncodedAudio(new FileInputStream(y.getPath()), (int) y.length());
            fail("Opus decoded");
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().contains("Opus"));
        }
        assertEquals(3, results.seen.size());
    }

    @Test
    public void audioEventSourceRecordsTheRecorderWav() throws Exception {
        File z = wav("z", "hello world");
        // This property points the recorder at the wav. It is cleared in finally so that later
        // tests never see it.
        System.setProperty("anymodal.recorder", z.getPath());
        try {
            AudioEventSource source = new AudioEventSource(AudioEventSource.RecordingMode.NAIVE_PUSH_TO_TALK.intValue(), 0, 0, 0);
            IAsyncRecognizer rec = AsyncRecognizerFactory.constructTestRecognizer();
            Results results = new Results();
            rec.addListener(results);
            ((AsyncRecognizer) rec).recordFromAudioStream(source.startRecording());
            // The device state reads 1 after the stream is consumed but before stopRecording, and
            // the logical state reads 0 after it.
            assertEquals(1, source.getDeviceState());
            source.stopRecording();
            assertEquals(0, source.getLogicalState());
            assertEquals("hello world", results.seen.get(0).getResultAlternatives()[0].getText());
        } finally {
            System.clearProperty("anymodal.recorder");
        }
    }
}
