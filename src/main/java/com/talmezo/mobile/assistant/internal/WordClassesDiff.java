package com.talmezo.mobile.assistant.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A change of the session's dynamic-concept word classes: the words of each class to add and the
 * classes to remove.
 */
public class WordClassesDiff {
    private final Map<String, Iterable<WordToAdd>> wordsToAdd;
    private final Set<String> wordsToRemove;

    public WordClassesDiff(Map<String, ? extends Iterable<WordToAdd>> wordsToAdd, Set<String> wordsToRemove) {
        // Copying lets a map of Lists fit the Iterable-valued field type; the set is kept as
        // given.
        this.wordsToAdd = wordsToAdd == null ? null : new HashMap<String, Iterable<WordToAdd>>(wordsToAdd);
        this.wordsToRemove = wordsToRemove;
    }

    public Map<String, Iterable<WordToAdd>> getWordsToAdd() {
        return wordsToAdd;
    }

    public Iterable<String> getWordsToRemove() {
        return wordsToRemove;
    }
}
