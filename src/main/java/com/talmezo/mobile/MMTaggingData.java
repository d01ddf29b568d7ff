package com.talmezo.mobile;

/** The editor that was recording under an audio tag, and its text around the selection then. */
public class MMTaggingData {
    /**
     * Public and unchecked; each field stays null until set.
     */
    public MMEditorAccess editor;
    public String leftContext;
    public String rightContext;
}
