package com.talmezo.mobile.assistant;

import com.talmezo.mobile.assistant.internal.WordToAdd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grammars (name to grammar text) and words (word class to its words) that immediate concepts
 * convert to. Either is null when there are none.
 */
public class MMImmediateConcepts {
    private final HashMap<String, Iterable<WordToAdd>> words;
    private final HashMap<String, String> grammars;

    public MMImmediateConcepts(Map<String, List<WordToAdd>> words, Map<String, String> grammars) {
        // Copies the maps, so later changes to the caller's maps do not show here; the lists
        // themselves are shared.
        this.words = words == null ? null : new HashMap<String, Iterable<WordToAdd>>(words);
        this.grammars = grammars == null ? null : new HashMap<>(grammars);
    }

    /**
     * The held map itself, not a copy.
     */
    public HashMap<String, Iterable<WordToAdd>> getWords() {
        return words;
    }

    public HashMap<String, String> getGrammars() {
        return grammars;
    }
}
