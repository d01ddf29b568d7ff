/*
 * Stand-in engine (not product code): the state of a Dict: words, each with its prons as inst
 * indices of an InstMapState, and the VocabState of the words. Read from a text file of lines
 * "word inst inst ..." (# comments, blank lines skipped), one pron a line.
 */
package anymodal.inducer;

import anymodal.word.VocabState;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DictState {
    private final InstMapState instMap;
    private final VocabState vocab = new VocabState();
    private final Map<String, List<int[]>> prons = new LinkedHashMap<>();
    /** The words in order, for iterating by position. */
    private final List<String> words = new ArrayList<>();

    public DictState(InstMapState instMap) {
        this.instMap = instMap;
    }

    static DictState load(String fileName, InstMapState instMap) throws IOException {
        DictState dict = new DictState(instMap);
        try (BufferedReader in = Files.newBufferedReader(Paths.get(fileName))) {
            int lineN = 0;
            for (String line; (line = in.readLine()) != null; ) {
                lineN++;
                String[] t = line.trim().split("\\s+", 2);
                if (t[0].isEmpty() || t[0].startsWith("#"))
                    continue;
                if (t.length < 2)
                    throw new IOException(fileName + ":" + lineN + ": word '" + t[0] + "' without a pron");
                try {
                    dict.add(t[0], instMap.indices(t[1]));
                } catch (IllegalArgumentException e) {
                    throw new IOException(fileName + ":" + lineN + ": " + e.getMessage());
                }
            }
        }
        return dict;
    }

    /** Adds a pron (inst indices) of word, after the word's other prons. */
    public void add(String word, int[] pron) {
        vocab.add(word);
        prons.computeIfAbsent(word, w -> {
            words.add(w);
            return new ArrayList<>();
        }).add(pron.clone());
    }

    public InstMapState instMap() {
        return instMap;
    }

    /** The prons of word, in order; empty if the dictionary does not hold it. */
    public List<int[]> prons(String word) {
        return prons.getOrDefault(word, List.of());
    }

    public VocabState vocab() {
        return vocab;
    }

    /** The words, in order. */
    public List<String> words() {
        return words;
    }
}
