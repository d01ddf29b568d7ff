/* Stand-in engine (not product code): DictIterator, a word and pron position in a DictState. */
package anymodal.inducer;

import anymodal.Handles;
import com.jalmevan.xcalibur.inducer.DictIterator;

public final class DictIteratorNatives {
    private DictIteratorNatives() {
    }

    /** The state of a DictIterator: the word's position in the dictionary and the pron's in the word. */
    static final class Position {
        final DictState dict;
        int word;
        int pron;

        Position(DictState dict, int word) {
            this.dict = dict;
            this.word = word;
        }

        String word() {
            if (word >= dict.words().size())
                throw new IllegalStateException("DictIterator: past the last pron");
            return dict.words().get(word);
        }
    }

    static int[] getArray(DictIterator self) {
        Position p = Handles.get(self);
        return p.dict.prons(p.word()).get(p.pron).clone();
    }

    static String getWord(DictIterator self) {
        return Handles.<Position>get(self).word();
    }

    static boolean isNull(DictIterator self) {
        Position p = Handles.get(self);
        return p.word >= p.dict.words().size();
    }

    static void next(DictIterator self) {
        Position p = Handles.get(self);
        if (++p.pron >= p.dict.prons(p.word()).size()) {
            p.word++;
            p.pron = 0;
        }
    }
}
