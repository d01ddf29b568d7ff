package com.jalmevan.xcalibur.bwi;

/**
 * A tokenised document with labels. Tokens are the white-space separated words of the text plus a
 * "&lt;CR&gt;" token per line break. A label is a sorted array of boundary positions, position i
 * meaning "before token i" (0 to getTokenN()).
 */
public interface IDocument {
    /**
     * The number of tokens, "<CR>" tokens included; label positions run from 0 to this number.
     */
    int getTokenN();

    String getToken(int i);

    String[] getTokens();

    /**
     * The start of each token in toString(false), and the text's length as a last entry.
     */
    int[] getTokenStartChar();

    String[] getLabelNames();

    boolean hasLabel(String name);

    /** The label's positions, or an empty array for an unknown label. */
    int[] getLabels(String name);

    /**
     * Sets the label's boundary positions, replacing any it had.
     */
    void setLabels(String name, int[] positions);

    void removeLabel(String name);

    /**
     * The vocabulary the document's tokens were entered in.
     */
    IDetectorVocab getVocab();

    /**
     * With labels, the file form that DocumentFactory.construct(Reader, IDetectorVocab) reads back;
     * without, the display text: tokens separated by a space, "&lt;CR&gt;" followed by a line break.
     */
    String toString(boolean withLabels);

    /** The text of tokens [from, to), line breaks as line breaks. */
    String toString(int from, int to);
}
