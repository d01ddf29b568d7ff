package com.jalmevan.xcalibur.word;

/**
 * A word table with lookups in both directions: word index to word, word to its entry.
 */
public class Vocab extends VocabBase {
    /**
     * No public constructor; instances only wrap an existing engine handle.
     */
    protected Vocab(long handle) {
        super(handle);
    }

    /** The entry of word; isNull() when the table does not hold it. */
    public native VocabIterator find(String word);

    /**
     * The word at a table index, the reverse of find.
     */
    public native String getWord(int index);
}
