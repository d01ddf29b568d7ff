package com.talmezo.mobile.assistant.internal;

import java.util.Map;
import java.util.Set;

/**
 * A change of the session's dynamic-concept grammars: grammars to add (name to grammar text) and
 * names to remove.
 */
public class GrammarsDiff {
    private final Map<String, String> grammarsToAdd;
    private final Set<String> grammarsToRemove;

    /**
     * Keeps the given map and set themselves, not copies; null is accepted.
     */
    public GrammarsDiff(Map<String, String> grammarsToAdd, Set<String> grammarsToRemove) {
        this.grammarsToAdd = grammarsToAdd;
        this.grammarsToRemove = grammarsToRemove;
    }

    public Map<String, String> getGrammarsToAdd() {
        return grammarsToAdd;
    }

    public Iterable<String> getGrammarsToRemove() {
        return grammarsToRemove;
    }
}
