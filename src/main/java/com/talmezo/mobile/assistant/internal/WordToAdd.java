/*
 * Holds one immutable word for a dynamic word class and compares it by value across all five
 * fields, so it can serve as a key in hash-based collections.
 */
package com.talmezo.mobile.assistant.internal;

import java.util.Objects;

/**
 * A word of a dynamic-concept word class: its internal, written and spoken forms, its class and its
 * log probability (null if none was given). Equal words have equal values.
 */
public class WordToAdd {
    private final String internalForm;
    private final String writtenForm;
    private final String spokenForm;
    private final String wordClass;
    /**
     * Boxed, so a missing probability can be null and stay distinct from an explicit 0.
     */
    private final Float logarithmicProbability;

    public WordToAdd(String internalForm, String writtenForm, String spokenForm, String wordClass, Float logarithmicProbability) {
        this.internalForm = internalForm;
        this.writtenForm = writtenForm;
        this.spokenForm = spokenForm;
        this.wordClass = wordClass;
        this.logarithmicProbability = logarithmicProbability;
    }

    public String getInternalForm() {
        return internalForm;
    }

    public String getWrittenForm() {
        return writtenForm;
    }

    public String getSpokenForm() {
        return spokenForm;
    }

    public String getWordClass() {
        return wordClass;
    }

    public Float getLogarithmicProbaility() {
        return logarithmicProbability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof WordToAdd))
            return false;
        WordToAdd w = (WordToAdd) o;
        // Objects.equals lets any field be null, and two words with null probabilities match;
        // Float.equals treats NaN as equal to NaN but 0.0 and -0.0 as different.
        return Objects.equals(internalForm, w.internalForm) && Objects.equals(writtenForm, w.writtenForm)
                && Objects.equals(spokenForm, w.spokenForm) && Objects.equals(wordClass, w.wordClass)
                && Objects.equals(logarithmicProbability, w.logarithmicProbability);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal words always get equal hash
        // codes.
        return Objects.hash(internalForm, writtenForm, spokenForm, wordClass, logarithmicProbability);
    }
}
