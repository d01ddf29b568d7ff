package com.talmezo.mobile;

/** An editor that dictation writes into and editing commands work on. */
public interface MMEditorAccess extends MMEditingCommandsDelegate, MMTextContextProvider {
    /**
     * As predictionTextContextProvider, its left and right context supply the words of the editing
     * grammar.
     */
    boolean hasFocus();

    void requestFocus();

    String getEditorText();

    void setEditorText(String text);

    void adjustCaretLocation();

    void replaceSelectionWith(String text);

    boolean canEditText();
}
