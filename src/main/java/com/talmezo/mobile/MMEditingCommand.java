/*
 * Names each spoken editing command with a fixed int that callers can compare or pass on in place
 * of the constant.
 */
package com.talmezo.mobile;

/** The editing commands, in the order of MMEditingCommandsDelegate; value is the position. */
public enum MMEditingCommand {
    mmCopySelection(0),
    mmCutSelection(1),
    mmDeleteCurrentParagraph(2),
    mmDeleteCurrentSentence(3),
    mmDeleteNextParagraph(4),
    mmDeleteNextSentence(5),
    mmDeleteNextWords(6),
    mmDeletePreviousParagraph(7),
    mmDeletePreviousSentence(8),
    mmDeletePreviousWords(9),
    mmDeleteSelection(10),
    mmDeselect(11),
    mmLowercaseNextWords(12),
    mmLowercasePreviousWords(13),
    mmLowercaseSelection(14),
    mmMoveCaretToBeginOfDocument(15),
    mmMoveCaretToBeginOfParagraph(16),
    mmMoveCaretToBeginOfSentence(17),
    mmMoveCaretToBeginOfText(18),
    mmMoveCaretToEndOfDocument(19),
    mmMoveCaretToEndOfParagraph(20),
    mmMoveCaretToEndOfSentence(21),
    mmMoveCaretToEndOfText(22),
    mmNextField(23),
    mmPasteSelection(24),
    mmPreviousField(25),
    mmScrollDown(26),
    mmScrollSelectionToVisible(27),
    mmScrollUp(28),
    mmSelectAll(29),
    mmSelectCurrentParagraph(30),
    mmSelectCurrentSentence(31),
    mmSelectNext(32),
    mmSelectNextParagraph(33),
    mmSelectNextSentence(34),
    mmSelectNextWords(35),
    mmSelectPrev(36),
    mmSelectPreviousParagraph(37),
    mmSelectPreviousSentence(38),
    mmSelectPreviousWords(39),
    mmSelectText(40),
    mmToggleCase(41),
    mmUndoLastAction(42),
    mmUppercaseNextWords(43),
    mmUppercasePreviousWords(44),
    mmUppercaseSelection(45);

    /**
     * Set explicitly rather than taken from ordinal(), so inserting or reordering constants must
     * keep each number. A new command goes in with a delegate method at the same position. For
     * example, mmDeleteNextWords is 6, and the seventh delegate method, counting from 0, is
     * deleteNextWords(int).
     */
    public final int value;

    MMEditingCommand(int value) {
        this.value = value;
    }
}
