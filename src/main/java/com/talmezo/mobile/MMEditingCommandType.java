package com.talmezo.mobile;

/** What an editing command does. */
public enum MMEditingCommandType {
    /**
     * Unknown comes first, for a command that neither selects nor deletes.
     */
    mmTypeUnknown, mmTypeSelect, mmTypeDelete
}
