/* Stand-in engine (not product code): VocabIterator, a word's entry found in a VocabState. */
package anymodal.word;

import anymodal.Handles;
import com.jalmevan.xcalibur.word.VocabIterator;

public final class VocabIteratorNatives {
    private VocabIteratorNatives() {
    }

    static int getIndex(VocabIterator self) {
        return Handles.<VocabNatives.Entry>get(self).index;
    }

    static String getWord(VocabIterator self) {
        VocabNatives.Entry e = Handles.get(self);
        return e.vocab.word(e.index);
    }
}
