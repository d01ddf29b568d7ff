/*
 * Each method stands for one MMEditingCommand, in the same order, so each enum value is that
 * method's index here. The commands come in three shapes: those with no argument act on the
 * selection, the caret, the fields or the view; the Next and Previous word commands take an int
 * count of words; selectText and the moveCaretTo...OfText pair take a String of text.
 */
package com.talmezo.mobile;

/**
 * The spoken editing commands that an editor carries out on its text; MMInteractive calls them on
 * its editingCommandsDelegate when an editing command is recognized.
 */
public interface MMEditingCommandsDelegate {
    void copySelection();
    void cutSelection();
    void deleteCurrentParagraph();
    void deleteCurrentSentence();
    void deleteNextParagraph();
    void deleteNextSentence();
    /**
     * count is the number of words the command names. This interface does not rule out zero or
     * negative counts, so each implementation decides what they do.
     */
    void deleteNextWords(int count);
    void deletePreviousParagraph();
    void deletePreviousSentence();
    void deletePreviousWords(int count);
    void deleteSelection();
    void deselect();
    void lowercaseNextWords(int count);
    void lowercasePreviousWords(int count);
    void lowercaseSelection();
    void moveCaretToBeginOfDocument();
    void moveCaretToBeginOfParagraph();
    void moveCaretToBeginOfSentence();
    void moveCaretToBeginOfText(String text);
    void moveCaretToEndOfDocument();
    void moveCaretToEndOfParagraph();
    void moveCaretToEndOfSentence();
    void moveCaretToEndOfText(String text);
    void nextField();
    void pasteSelection();
    void previousField();
    void scrollDown();
    void scrollSelectionToVisible();
    void scrollUp();
    void selectAll();
    void selectCurrentParagraph();
    void selectCurrentSentence();
    void selectNext();
    void selectNextParagraph();
    void selectNextSentence();
    void selectNextWords(int count);
    void selectPrev();
    void selectPreviousParagraph();
    void selectPreviousSentence();
    void selectPreviousWords(int count);
    void selectText(String text);
    void toggleCase();
    void undoLastAction();
    void uppercaseNextWords(int count);
    void uppercasePreviousWords(int count);
    void uppercaseSelection();
}
