/*
 * Holds a token array, the display text and character offsets derived from it, and named
 * label-position arrays kept sorted in a TreeMap. The constructor registers each token in the
 * vocabulary and builds text_ and startChar_ once. Getters return copies of the internal arrays.
 * toString(false) returns the cached text, and toString(true) interleaves label markers with the
 * tokens.
 */
package com.jalmevan.xcalibur.bwi;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * The IDocument that DocumentFactory makes. Its file form writes each label as a marker
 * "{{Name}}" before the token it stands before (at the end for position getTokenN()), tokens
 * separated by a space and a line break for each "&lt;CR&gt;".
 */
class LabelledDocument implements IDocument {
    static final String CR = "<CR>";

    private final String[] tokens_;
    private final int[] startChar_;
    private final String text_;
    private final TreeMap<String, int[]> labels_ = new TreeMap<String, int[]>();
    private final IDetectorVocab vocab_;

    LabelledDocument(String[] tokens, IDetectorVocab vocab) {
        tokens_ = tokens;
        vocab_ = vocab;
        // Holds one entry more than there are tokens; the last entry is the text length.
        startChar_ = new int[tokens.length + 1];
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            vocab.add(tokens[i]);
            startChar_[i] = text.length();
            // For the tokens ["a", "<CR>", "b"], text becomes "a <CR>\nb " and startChar_ becomes
            // [0, 2, 7, 9].
            text.append(tokens[i]).append(tokens[i].equals(CR) ? "\n" : " ");
        }
        startChar_[tokens.length] = text.length();
        text_ = text.toString();
    }

    @Override
    public String[] getLabelNames() {
        return labels_.keySet().toArray(new String[0]);
    }

    @Override
    public int[] getLabels(String name) {
        int[] l = labels_.get(name);
        // Returns a copy, so callers cannot reorder the stored positions; an unknown name gives an
        // empty array.
        return (l == null) ? new int[0] : l.clone();
    }

    @Override
    public String getToken(int i) {
        return tokens_[i];
    }

    @Override
    public int getTokenN() {
        return tokens_.length;
    }

    @Override
    public String[] getTokens() {
        return tokens_.clone();
    }

    @Override
    public int[] getTokenStartChar() {
        return startChar_.clone();
    }

    @Override
    public IDetectorVocab getVocab() {
        return vocab_;
    }

    @Override
    public boolean hasLabel(String name) {
        return labels_.containsKey(name);
    }

    @Override
    public void removeLabel(String name) {
        labels_.remove(name);
    }

    /**
     * Positions are kept sorted; an empty name or an empty array removes the label.
     */
    @Override
    public void setLabels(String name, int[] positions) {
        // An empty label is dropped rather than stored, so hasLabel is false afterwards.
        if (name.isEmpty() || positions.length == 0) {
            labels_.remove(name);
            return;
        }
        int[] p = positions.clone();
        Arrays.sort(p);
        labels_.put(name, p);
    }

    @Override
    public String toString(boolean withLabels) {
        if (!withLabels)
            return text_;
        StringBuilder s = new StringBuilder();
        // The loop runs to tokens_.length inclusive, so markers at the end position are written
        // too. Markers at one position come out in name order.
        for (int i = 0; i <= tokens_.length; i++) {
            for (String name : labels_.keySet())
                for (int p : labels_.get(name))
                    if (p == i)
                        s.append("{{").append(name).append("}} ");
            if (i < tokens_.length)
                s.append(tokens_[i].equals(CR) ? "\n" : tokens_[i] + " ");
        }
        return s.toString();
    }

    @Override
    public String toString(int from, int to) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < to; i++) {
            // A <CR> becomes a line break, and other tokens are joined by a space except at the
            // start or after a line break; the tokens a, <CR>, b give "a\nb".
            if (tokens_[i].equals(CR))
                s.append('\n');
            else
                s.append((s.length() == 0 || s.charAt(s.length() - 1) == '\n') ? "" : " ").append(tokens_[i]);
        }
        return s.toString();
    }
}
