package com.talmezo.mobile;

import java.util.ArrayList;
import java.util.List;

/** Help entries (commands, abbreviations) in the order they were added. */
public class MMHelp {
    /**
     * Public and mutable: helpForActiveFields adds to it directly instead of through addEntry.
     */
    public final List<MMHelpEntry> entries = new ArrayList<>();

    public void addEntry(MMHelpEntry entry) {
        entries.add(entry);
    }
}
