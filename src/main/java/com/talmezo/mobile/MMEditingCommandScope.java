package com.talmezo.mobile;

/** What an editing command works on. */
public enum MMEditingCommandScope {
    /**
     * Unknown comes first, for a command with no scope.
     */
    mmScopeUnknown, mmScopeWord, mmScopeSentence, mmScopeParagraph, mmScopeTextArea
}
