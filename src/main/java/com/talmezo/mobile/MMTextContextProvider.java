package com.talmezo.mobile;

/** The text before and after an editor's selection. */
public interface MMTextContextProvider {
    /**
     * Only the text before the selection, not the selection.
     */
    String leftContext();

    String rightContext();
}
