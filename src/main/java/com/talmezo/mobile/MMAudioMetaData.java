package com.talmezo.mobile;

/** An utterance that was saved as an audio file: the file, the grammar it matched, and its text. */
public class MMAudioMetaData {
    public final String audioFile;
    public final String grammarName;
    public final String text;

    /**
     * MMInteractive passes null for audioFile when it records a grammar result.
     */
    public MMAudioMetaData(String audioFile, String grammarName, String text) {
        this.audioFile = audioFile;
        this.grammarName = grammarName;
        this.text = text;
    }
}
