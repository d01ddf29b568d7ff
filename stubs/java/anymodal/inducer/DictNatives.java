/* Stand-in engine (not product code): Dict, over a DictState read from its text file. */
package anymodal.inducer;

import anymodal.Handles;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.word.Vocab;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class DictNatives {
    private DictNatives() {
    }

    static long Dict_(String fileName, InstMap instMap) {
        try {
            return Handles.add(DictState.load(fileName, Handles.get(instMap)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static DictIterator begin(Dict self) {
        return Handles.wrap(DictIterator.class, new DictIteratorNatives.Position(Handles.get(self), 0));
    }

    static DictIterator find(Dict self, String word) {
        DictState dict = Handles.get(self);
        int w = dict.words().indexOf(word);
        return Handles.wrap(DictIterator.class, new DictIteratorNatives.Position(dict, (w < 0) ? dict.words().size() : w));
    }

    static InstMap getInstMap(Dict self) {
        return Handles.wrap(InstMap.class, Handles.<DictState>get(self).instMap());
    }

    static Vocab getVocab(Dict self) {
        return Handles.wrap(Vocab.class, Handles.<DictState>get(self).vocab());
    }
}
