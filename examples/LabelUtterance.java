// README example: labels the WAV file given on the command line with the transcript given after it
// (forced alignment with the features, dictionary and models of examples/labeling) and prints each
// word's start and end in seconds.
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.feature.FeatCache;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.LabelItemIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.lattice.HypoIterator;
import com.jalmevan.xcalibur.recognition.RecognizerContextConfig;
import com.jalmevan.xcalibur.train.LabelRuleProcessor;
import com.jalmevan.xcalibur.train.Labeler;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.audio.AudioConversionTools;

import java.util.ArrayList;
import java.util.List;

public class LabelUtterance {
    public static void main(String[] args) throws Throwable {
        Document doc = new Document("examples/labeling");
        new Parser(doc).parse("examples/labeling/labeling.xml");
        Feature features = (Feature) doc.forName("features").getObject(true);
        Dict dict = (Dict) doc.forName("dict").getObject(true);

        // "<sil>" may come between the words; words the dictionary lacks are left out (silent)
        Labeler labeler = new Labeler((HmmMap) doc.forName("hmms").getObject(true), dict, List.of("<sil>"),
                new LabelRuleProcessor(dict, null));
        labeler.setBeamConfiguration((RecognizerContextConfig) doc.forName("config").getObject(true));
        labeler.prepareLabelingGrammar(args[1]);

        FeatCache frames = new FeatCache(features);
        frames.reset(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(args[0]), "wav"));
        LabelMap labels = new LabelMap(new VocabBase(), (InstMap) doc.forName("insts").getObject(true));
        Labeler.LabelResult result = labeler.labelUtterance(frames, List.of(0.5f), labels, "utt");
        if (result == null) {
            System.out.println("no alignment of the audio to \"" + args[1] + "\"");
            return;
        }

        // a word runs from its first frame to the next word's, the last one to the hypothesis's end
        int end = 0;
        for (HypoIterator h = result.hypo_.begin(); !h.isNull(); h.next())
            end = h.getTo() + 1;
        List<String> words = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        Vocab vocab = labels.getVocab();
        for (LabelItemIterator i = result.label_.begin(); !i.isNull(); i.nextInst())
            if (i.isWordBoundary()) {
                words.add(vocab.getWord(i.getWord()));
                starts.add(i.getFrame());
            }
        starts.add(end);
        float fps = features.getFramesPerSecond();
        for (int w = 0; w < words.size(); w++)
            System.out.printf("%-8s %6.2f %6.2f%n", words.get(w), starts.get(w) / fps, starts.get(w + 1) / fps);
    }
}
