/* Stand-in engine (not product code): Vocab lookups over a VocabState. */
package anymodal.word;

import anymodal.Handles;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabIterator;

public final class VocabNatives {
    private VocabNatives() {
    }

    /** The entry of a word: its table and index. */
    static final class Entry {
        final VocabState vocab;
        final int index;

        Entry(VocabState vocab, int index) {
            this.vocab = vocab;
            this.index = index;
        }
    }

    static VocabIterator find(Vocab self, String word) {
        VocabState vocab = Handles.get(self);
        int i = vocab.find(word);
        if (i >= 0)
            return Handles.wrap(VocabIterator.class, new Entry(vocab, i));
        try {
            java.lang.reflect.Constructor<VocabIterator> c = VocabIterator.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String getWord(Vocab self, int index) {
        return Handles.<VocabState>get(self).word(index);
    }
}
