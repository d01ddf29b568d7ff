/*
 * Builds a one-model acoustic setup from a synthetic vowel and checks that WarpFinder's search for
 * a warp factor ends near the warp that model was made at. MeanFinder first computes the speaker's
 * 16 mel means with warp 1.1 in the profile. These means are written as the single model v, and
 * label, instance and model files tie the utterance to it. The WarpFinder subclass records the
 * warp of every profile it scores, so the test can check both the final warp and how many scores
 * the search made.
 */
package com.jalmevan.xcalibur.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anymodal.util.Records;
import com.jalmevan.xcalibur.audio.AdcLocator;
import com.jalmevan.xcalibur.feature.FeatAdc;
import com.jalmevan.xcalibur.feature.FeatFft;
import com.jalmevan.xcalibur.feature.FeatLog;
import com.jalmevan.xcalibur.feature.FeatMel;
import com.jalmevan.xcalibur.feature.FeatWarp;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.word.VocabBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WarpFinderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Half a second of a vowel-like 16 kHz WAV: harmonics of 125 Hz, loudest near 700 and 1800 Hz. */
    private static void vowel(File file) throws Exception {
        // 8000 samples at 16 kHz is half a second, at two bytes per sample.
        byte[] pcm = new byte[2 * 8000];
        for (int i = 0; i < 8000; i++) {
            double s = 0;
            // Sums harmonics from 125 Hz to 6875 Hz in steps of 125. Each weight is 1000 times two
            // Gaussian bumps (width 200 around 700 Hz, width 300 around 1800 Hz) plus a floor of
            // 0.05; at 750 Hz the first bump is exp(-0.0625), about 0.94.
            for (int f = 125; f < 7000; f += 125)
                s += 1000 * (Math.exp(-Math.pow((f - 700) / 200.0, 2)) + Math.exp(-Math.pow((f - 1800) / 300.0, 2)) + 0.05)
                        * Math.sin(2 * Math.PI * f * i / 16000.0);
            // Low byte then high byte, to match the little-endian format below.
            pcm[2 * i] = (byte) Math.round(s);
            pcm[2 * i + 1] = (byte) (Math.round(s) >> 8);
        }
        AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 8000), AudioFileFormat.Type.WAVE, file);
    }

    /**
     * The model of the speaker's vowel is its mean frame at warp 1.1; starting at warp 1,
     * the search moves to the warp that scores best, within its iteration bound.
     */
    @Test
    public void warpSearchMovesTowardTheBestScoringWarp() throws Exception {
        File dir = tmp.newFolder("spk");
        vowel(new File(dir, "u.wav"));
        AdcLocator locator = new AdcLocator();
        locator.registerPath(tmp.getRoot().getPath());
        DbSpeaker speaker = Records.speaker("spk", Map.of("encoding", "wav"),
                Records.segment("u", Map.of("dir", "spk", "file", "u")));
        Feature spectrum = new FeatFft(new FeatAdc(16000, 100f, 400), 512);
        // The warp stage sits between the spectrum and the mel filters, so a change of warp moves
        // the mel means; its 16 mel outputs match the 16 means written into the model.
        Feature feature = new FeatLog(new FeatMel(new FeatWarp(spectrum, 1.0, 0.8), 16, 8000));
        MeanFinder meanFinder = new MeanFinder(feature, locator);

        Properties at = new Properties();
        // The model's means are taken with warp 1.1 set in the profile passed to findMeans.
        at.setProperty("warp", 1.1f);
        meanFinder.findMeans(speaker, at);
        StringBuilder model = new StringBuilder("v");
        for (int i = 0; i < 16; i++)
            model.append(' ').append(at.getFloat("mean." + i, Float.NaN));
        // models.txt holds one line: the model name v followed by its 16 means.
        Files.writeString(new File(dir, "models.txt").toPath(), model + "\n");
        Files.writeString(new File(dir, "insts.txt").toPath(), "v\n");
        // u.lbl labels utterance u with v, the only name in insts.txt.
        Files.writeString(new File(dir, "u.lbl").toPath(), "label u\n0 v ah\n");
        InstMap insts = new InstMap(new File(dir, "insts.txt").getPath());
        new HmmMap(insts, new File(dir, "models.txt").getPath());
        LabelMap labels = LabelMap.loadObject(new File(dir, "u.lbl").getPath(), new VocabBase(), insts);

        List<Float> warps = new ArrayList<>();
        // The last argument, 3, is the iteration bound that the size check below relies on.
        WarpFinder finder = new WarpFinder(meanFinder, feature, locator, 5000, 0.2, 0.2, 3) {
            @Override
            protected double evalScore(DbSpeaker s, Properties profile, LabelMap labelMap) throws Exception {
                // Records the warp of every profile scored, defaulting to 1 when none is set, then
                // returns the real score.
                warps.add(profile.getFloat("warp", 1f));
                return super.evalScore(s, profile, labelMap);
            }
        };
        // The search starts from an empty profile, so the first score is taken at the default warp
        // of 1.
        float warp = finder.optimizeWarp(speaker, new Properties(), labels).getFloat("warp", Float.NaN);
        // Already within 0.02 of 1.1 after one step, so the first move goes almost straight to the
        // model's warp.
        assertEquals(1.1, warps.get(3), 0.02); // the warp after the first iteration
        // The final warp is held to a tighter 0.01.
        assertEquals(1.1, warp, 0.01);
        // a first score, then three per iteration: at warp - epsilon, warp + epsilon and the new warp
        assertTrue(warps.size() <= 1 + 3 * 3);
    }
}
