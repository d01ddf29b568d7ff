/* Stand-in engine (not product code): the state of a VocabBase/Vocab, words by index. */
package anymodal.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VocabState {
    private final List<String> words = new ArrayList<>();
    private final Map<String, Integer> index = new HashMap<>();

    /** The index of word, added at the end if new. */
    public int add(String word) {
        Integer i = index.putIfAbsent(word, words.size());
        if (i != null)
            return i;
        words.add(word);
        return words.size() - 1;
    }

    /** The index of word, -1 if absent. */
    public int find(String word) {
        return index.getOrDefault(word, -1);
    }

    public int size() {
        return words.size();
    }

    public String word(int i) {
        return words.get(i);
    }
}
