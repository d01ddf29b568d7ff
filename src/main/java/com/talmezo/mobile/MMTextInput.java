package com.talmezo.mobile;

import android.text.TextWatcher;

/** Positions, ranges and text of an editor, as MMTextInputHelper works on them. */
public interface MMTextInput {
    MMTextRange getSelectedTextRange();

    void setSelectedTextRange(MMTextRange range);

    int getBeginningOfDocument();

    int getEndOfDocument();

    /**
     * Gives the position offset away from position from.
     */
    int positionFromPosition(int from, int offset);

    MMTextRange textRangeFromPosition(int from, int to);

    /**
     * Text between the range's start and end positions.
     */
    String textInRange(MMTextRange range);

    void replaceRange(MMTextRange range, String text);

    void addTextChangeListener(TextWatcher watcher);
}
