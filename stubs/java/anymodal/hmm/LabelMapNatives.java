/*
 * Stand-in engine (not product code): LabelMap, the labels of a label file (LabelState), or of an
 * empty map that Decoder.label fills (put): an item per inst segment of each hypothesis item, the
 * first of each starting its word.
 */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;
import anymodal.lattice.HypoState;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class LabelMapNatives {
    private LabelMapNatives() {
    }

    static long LabelMap_(VocabBase vocab, InstMap instMap) {
        return Handles.add(new LabelState.Map_(Handles.get(instMap), Handles.get(vocab)));
    }

    /** Stores the alignment of hypo as the label of utterance key, replacing one of the same key. */
    public static void put(LabelMap labelMap, String key, HypoState hypo) {
        LabelState.Map_ map = Handles.get(labelMap);
        LabelState label = new LabelState(map.insts);
        for (HypoState.Item item : hypo.items) {
            int word = map.vocab.add(item.word);
            for (int i = 0; i < item.starts.length; i++) {
                int inst = map.insts.find(item.insts[i]);
                if (inst < 0)
                    throw new IllegalArgumentException("LabelMap: no inst '" + item.insts[i] + "' in its InstMap");
                label.items.add(new LabelState.Item(item.starts[i], word, inst, i == 0));
            }
        }
        if (map.labels.put(key, label) == null)
            map.keys.add(key);
    }

    static LabelMap loadObject(String fileName, VocabBase vocab, InstMap instMap) {
        try {
            return Handles.wrap(LabelMap.class, LabelState.load(fileName, Handles.get(vocab), Handles.get(instMap)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static LabelIterator begin(LabelMap self) {
        return Handles.wrap(LabelIterator.class, new LabelIteratorNatives.Position(Handles.get(self), 0));
    }

    static LabelIterator find(LabelMap self, String key) {
        LabelIteratorNatives.Position p = new LabelIteratorNatives.Position(Handles.get(self), 0);
        p.find(key);
        return Handles.wrap(LabelIterator.class, p);
    }

    static Label get(LabelMap self, String key) {
        return Handles.wrap(Label.class, Handles.<LabelState.Map_>get(self).labels.get(key));
    }

    static InstMap getInstMap(LabelMap self) {
        return Handles.wrap(InstMap.class, Handles.<LabelState.Map_>get(self).insts);
    }

    static Vocab getVocab(LabelMap self) {
        return Handles.wrap(Vocab.class, Handles.<LabelState.Map_>get(self).vocab);
    }
}
