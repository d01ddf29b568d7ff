package com.talmezo.mobile;

/** Undo of an editor, given by the host: changes between begin and end are undone as one. */
public interface MMEditUndo {
    /**
     * Calls must pair: each begin needs its end before commandUndo undoes the group.
     */
    void commandBeginUndoGrouping();

    void commandEndUndoGrouping();

    void commandUndo();
}
