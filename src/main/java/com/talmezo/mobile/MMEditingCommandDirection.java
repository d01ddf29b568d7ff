package com.talmezo.mobile;

/** Which way an editing command goes from the selection. */
public enum MMEditingCommandDirection {
    /**
     * Unknown comes first, for a command that goes neither way.
     */
    mmDirectionUnknown, mmDirectionNext, mmDirectionPrevious
}
