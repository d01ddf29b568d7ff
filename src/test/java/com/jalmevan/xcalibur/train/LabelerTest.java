/*
 * Checks that aligning a synthetic utterance to "hello world" puts the word boundaries where the
 * audio changes. The models come from an XML config that Document and Parser load. The audio is a
 * 16 kHz WAV built in memory: 0.3 s of one tone, 0.7 s of another, then silence. For each
 * frame-scoring width a fresh Labeler is set up, fed frames through a FeatCache, and made to write
 * its labels into a LabelMap under the key "utt", which is then walked word by word.
 */
package com.jalmevan.xcalibur.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.base.MemoryInputStream;
import com.jalmevan.xcalibur.feature.FeatCache;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.LabelItemIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.recognition.RecognizerContextConfig;
import com.jalmevan.xcalibur.word.VocabBase;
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

public class LabelerTest {

    /** A 16 kHz WAV: 0.3 s of a 500 Hz tone, 0.7 s of a 2 kHz tone, 0.2 s of silence. */
    private static ISampleStream speechThenSilence() throws Exception {
        // The buffer holds 19200 samples (1.2 s at 16 kHz) of 2 bytes each, but the loop fills
        // only the first 16000, so the last 3200 samples (0.2 s) stay zero and form the silence.
        byte[] pcm = new byte[2 * 19200];
        for (int i = 0; i < 16000; i++) {
            // Index 4800 is 0.3 s at 16 kHz, where the tone switches from 500 Hz to 2 kHz;
            // amplitude 8000 stays well inside the 16-bit range.
            short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * (i < 4800 ? 500 : 2000) * i / 16000.0));
            // Low byte first, to match the little-endian flag of the format below.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
        // The stream length 19200 counts sample frames, not bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 19200), AudioFileFormat.Type.WAVE, out);
        // The WAV bytes, header included, go back through an in-memory stream so the reader sees a
        // real file.
        return AudioConversionTools.readSampleStreamFromStream(new MemoryInputStream(out.toByteArray()), "wav");
    }

    /**
     * The utterance aligned to "hello world" (the models of examples/labeling, silence as
     * filler word) gives labels whose word boundaries fall where the audio changes, at frames 30
     * and 100; frame by frame and with frames scored four at a time alike.
     */
    @Test
    public void wordBoundariesFallWhereTheAudioChanges() throws Throwable {
        Document doc = new Document("examples/labeling");
        new Parser(doc).parse("examples/labeling/labeling.xml");
        // After getObject(true), later lookups of the same descriptor return this instance, as
        // ParserTest checks.
        Feature features = (Feature) doc.forName("features").getObject(true);
        Dict dict = (Dict) doc.forName("dict").getObject(true);
        HmmMap hmms = (HmmMap) doc.forName("hmms").getObject(true);

        for (int scoreFrameN : new int[] {1, 4}) {
            // With a null unknown word, the LabelRuleProcessor turns words missing from the
            // dictionary into silence (see LabelRuleProcessorTest); "<sil>" is the filler word.
            Labeler labeler = new Labeler(hmms, dict, List.of("<sil>"), new LabelRuleProcessor(dict, null), scoreFrameN);
            labeler.setBeamConfiguration(new RecognizerContextConfig());
            labeler.prepareLabelingGrammar("hello world");
            FeatCache frames = new FeatCache(features);
            frames.reset(speechThenSilence());
            LabelMap labels = new LabelMap(new VocabBase(), (InstMap) doc.forName("insts").getObject(true));

            Labeler.LabelResult result = labeler.labelUtterance(frames, List.of(0.5f), labels, "utt");

            assertTrue(result.hypo_.isComplete());
            List<String> words = new ArrayList<>();
            List<Integer> starts = new ArrayList<>();
            // nextWord advances a whole word at a time, so each pass yields one word and its first
            // frame.
            for (LabelItemIterator i = labels.get("utt").begin(); !i.isNull(); i.nextWord()) {
                words.add(labels.getVocab().getWord(i.getWord()));
                starts.add(i.getFrame());
            }
            assertEquals(List.of("hello", "world", "<sil>"), words);
            assertEquals(0, (int) starts.get(0));
            // frames are 400 samples every 160: those from 30 on are of the 2 kHz tone, from 100 on silent
            assertEquals(30, starts.get(1), 1);
            assertEquals(100, starts.get(2), 1);
        }
    }
}
