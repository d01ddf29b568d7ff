package com.talmezo.recognition;

import com.talmezo.base.IInstallable;

/**
 * A recognizer's word list: the engine interface of the dictionaries of recognizer contexts.
 */
public class IDictionary extends IInstallable {
    /**
     * Dictionaries come from IRecognizerContext.getDictionary; the constructor only wraps an
     * engine handle.
     */
    protected IDictionary(long handle) {
        super(handle);
    }

    /**
     * @throws IllegalArgumentException if the dictionary cannot take the word
     */
    public native void addWord(IWord word);

    /**
     * Names the word by both its forms, as IWord's getWrittenForm and getSpokenForm give them.
     */
    public native void removeWord(String writtenForm, String spokenForm);

    public native void setCost(IWord word, float cost);

    /**
     * @return the words of the written form
     * @throws java.util.NoSuchElementException if there are none
     */
    public native IWord[] getWordVariants(String writtenForm);

    /**
     * @return the words added to the dictionary
     */
    public native IWord[] getAddedWords();

    /**
     * @return true if the dictionary can take the word
     */
    public native boolean checkWord(IWord word);
}
