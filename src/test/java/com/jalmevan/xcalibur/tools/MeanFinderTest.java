/*
 * Checks MeanFinder against means computed by hand. Two sine-tone WAV files are written into a
 * speaker folder under a temporary root, an AdcLocator is pointed at that root, and a speaker
 * record names both segments. MeanFinder then fills a Properties profile. The test reruns the same
 * log-mel feature chain over both audio streams, resampling the second to 16 kHz. It compares the
 * frame count and the per-dimension averages with the profile's meanFrameN and mean.i entries.
 */
package com.jalmevan.xcalibur.tools;

import static org.junit.Assert.assertEquals;

import anymodal.util.Records;
import com.jalmevan.xcalibur.audio.AdcLocator;
import com.jalmevan.xcalibur.audio.SampleStreamResampler;
import com.jalmevan.xcalibur.feature.FeatAdc;
import com.jalmevan.xcalibur.feature.FeatFft;
import com.jalmevan.xcalibur.feature.FeatLog;
import com.jalmevan.xcalibur.feature.FeatMel;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.ISampleStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MeanFinderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A mono 16-bit WAV file of n samples of a tone of hz at rate. */
    static void tone(File file, double hz, int rate, int n) throws Exception {
        byte[] pcm = new byte[2 * n];
        for (int i = 0; i < n; i++) {
            // An amplitude of 8000 stays inside the 16-bit range; each sample is rounded and
            // narrowed to a short.
            short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * hz * i / rate));
            // Stored little-endian, low byte then high byte, to match the false big-endian flag of
            // the format below.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        // The length given to AudioInputStream is n frames, since one frame here is one mono
        // 16-bit sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, n), AudioFileFormat.Type.WAVE, file);
    }

    /**
     * A speaker of two WAV segments (the second at 8 kHz, resampled to the features' 16
     * kHz) gets per-dimension means equal to the means of its frames.
     */
    @Test
    public void speakerMeansAreTheMeansOfTheFramesOfItsSegments() throws Exception {
        File dir = tmp.newFolder("spk");
        // 8000 samples at 16 kHz is half a second.
        tone(new File(dir, "a.wav"), 500, 16000, 8000);
        // 2400 samples at 8 kHz is 0.3 s, or 4800 samples once resampled to 16 kHz.
        tone(new File(dir, "b.wav"), 1000, 8000, 2400);
        AdcLocator locator = new AdcLocator();
        // The segment records below name the spk folder and the file stems under this root.
        locator.registerPath(tmp.getRoot().getPath());
        DbSpeaker speaker = Records.speaker("spk", Map.of("encoding", "wav"),
                Records.segment("a", Map.of("dir", "spk", "file", "a")),
                Records.segment("b", Map.of("dir", "spk", "file", "b")));
        // The mel stage's 4 must equal the length of sum below, since mean.0 to mean.3 are
        // compared.
        Feature feature = new FeatLog(new FeatMel(new FeatFft(new FeatAdc(16000, 100f, 400), 512), 4, 8000));

        Properties profile = new Properties();
        new MeanFinder(feature, locator).findMeans(speaker, profile);

        double[] sum = new double[4];
        int n = 0;
        FeatureFrame frame = new FeatureFrame();
        ISampleStream[] audio = {(ISampleStream) locator.getAudioStream(speaker, 0),
                SampleStreamResampler.resample((ISampleStream) locator.getAudioStream(speaker, 1), 16000, 0.95, 5.0)};
        for (ISampleStream a : audio) {
            feature.reset(a);
            // reset restarts the feature chain on each stream, while n keeps counting frames
            // across both.
            for (; feature.nextFrame(); n++) {
                feature.getCurrentFrame(frame);
                for (int i = 0; i < sum.length; i++)
                    sum[i] += frame.get(i);
            }
        }
        // 48 frames come from the first file and 28 from the resampled second.
        assertEquals(48 + 28, n);
        // meanFrameN is stored as a float and must equal the frame count exactly.
        assertEquals(n, profile.getFloat("meanFrameN", 0), 0);
        for (int i = 0; i < sum.length; i++)
            assertEquals(sum[i] / n, profile.getFloat("mean." + i, Float.NaN), 1e-3);
    }
}
