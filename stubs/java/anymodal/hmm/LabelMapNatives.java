/* Stand-in engine (not product code): LabelMap, the labels of a label file (LabelState). */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class LabelMapNatives {
    private LabelMapNatives() {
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
