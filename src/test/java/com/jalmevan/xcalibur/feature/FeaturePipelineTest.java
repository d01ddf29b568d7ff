/*
 * Runs features over in-memory WAV audio. An MFCC pipeline and a mel filter bank from
 * examples/feature/mfcc.xml are fed a 1 kHz tone. Hand-built chains over a five-sample ramp at 10
 * Hz check stacking with three edge modes, skipping, merging and filtering. wav() encodes samples
 * as 16-bit PCM and decodes them back into an ISampleStream; frames() resets a feature onto a
 * stream and collects every frame as its own float array.
 */
package com.jalmevan.xcalibur.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.base.MemoryInputStream;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.ISampleStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class FeaturePipelineTest {

    /** A mono 16-bit WAV of the samples at the rate. */
    private static ISampleStream wav(short[] samples, int rate) throws Exception {
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Low byte first, matching the little-endian format (bigEndian false) built below.
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, samples.length), AudioFileFormat.Type.WAVE, out);
        return AudioConversionTools.readSampleStreamFromStream(new MemoryInputStream(out.toByteArray()), "wav");
    }

    private static List<float[]> frames(Feature f, ISampleStream audio) {
        // reset must come before nextFrame; most callers pass a freshly built stream for each run.
        f.reset(audio);
        List<float[]> frames = new ArrayList<>();
        FeatureFrame frame = new FeatureFrame();
        while (f.nextFrame()) {
            // The frame object is reused, so its values are copied into a new array each time.
            f.getCurrentFrame(frame);
            float[] v = new float[frame.getDimN()];
            for (int i = 0; i < v.length; i++)
                v[i] = frame.get(i);
            frames.add(v);
        }
        return frames;
    }

    /** An MFCC pipeline from XML over a WAV file; a 1 kHz tone peaks in its mel band. */
    @Test
    public void mfccPipelineFromXmlOverWav() throws Throwable {
        Document doc = new Document("examples/feature");
        new Parser(doc).parse("examples/feature/mfcc.xml");
        Feature mfcc = (Feature) doc.forName("mfcc").getObject(true);
        short[] tone = new short[16000];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0));

        List<float[]> frames = frames(mfcc, wav(tone, 16000));
        // 400-sample windows every 160 samples give (16000 - 400) / 160 + 1 = 98 frames.
        assertEquals((16000 - 400) / 160 + 1, frames.size());
        assertEquals(39, frames.get(0).length);
        // A 160-sample step at 16 kHz gives 100 frames per second.
        assertEquals(100f, mfcc.getFramesPerSecond(), 0);

        // the 24 bands are equally spaced in mel from 64 Hz to 8 kHz; 1 kHz is nearest band 7's centre
        Feature mel = (Feature) doc.forName("mel").getObject(true);
        // Frame 10 lies well inside the steady tone.
        float[] bands = frames(mel, wav(tone, 16000)).get(10);
        int loudest = 0;
        for (int b = 0; b < bands.length; b++)
            loudest = (bands[b] > bands[loudest]) ? b : loudest;
        assertEquals(7, loudest);
    }

    @Test
    public void framesAreStackedSkippedPaddedAndMerged() throws Exception {
        // one sample per frame, so frame t is the value t + 1
        FeatAdc adc = new FeatAdc(10, 10f, 1);
        short[] ramp = {1, 2, 3, 4, 5};
        ISampleStream audio = wav(ramp, 10);

        // With offsets -1 to 1 and mode 0, the first frame is centred on value 2 and gives {1, 2,
        // 3}; the edge frames are dropped, leaving 3 of 5.
        assertArrayEquals(new float[] {1, 2, 3}, frames(new FeatStackAdjacentFrames(adc, -1, 1, 0), audio).get(0), 0);
        assertEquals(3, frames(new FeatStackAdjacentFrames(adc, -1, 1, 0), wav(ramp, 10)).size());
        // Mode 1 pads past the edges with zeros and keeps all 5 frames: {0, 1, 2} first and {4, 5,
        // 0} last.
        List<float[]> zero = frames(new FeatStackAdjacentFrames(adc, -1, 1, 1), wav(ramp, 10));
        assertArrayEquals(new float[] {0, 1, 2}, zero.get(0), 0);
        assertArrayEquals(new float[] {4, 5, 0}, zero.get(4), 0);
        // Mode 2 repeats the edge value instead, so the last frame is {4, 5, 5}.
        assertArrayEquals(new float[] {4, 5, 5}, frames(new FeatStackAdjacentFrames(adc, -1, 1, 2), wav(ramp, 10)).get(4), 0);

        FeatSkip skip = new FeatSkip(adc, 1);
        // Skipping one frame of every two halves 10 frames per second to 5 and keeps frames 0, 2
        // and 4 of the 5.
        assertEquals(5f, skip.getFramesPerSecond(), 0);
        assertEquals(3, frames(skip, wav(ramp, 10)).size());

        FeatMerge merged = new FeatMerge(new Feature[] {adc, new FeatPower(adc)});
        // Merging concatenates the values per frame: frame 1 is value 2 followed by its power, 4.
        assertArrayEquals(new float[] {2, 4}, frames(merged, wav(ramp, 10)).get(1), 0);
        // The expected 2.5 equals 0.5 * 2 + 0.5 * 3, the two taps applied to values 2 and 3.
        assertArrayEquals(new float[] {2.5f}, frames(new FeatFilter(adc, new float[] {0.5f, 0.5f}, 1, true), wav(ramp, 10)).get(2), 0);
    }
}
