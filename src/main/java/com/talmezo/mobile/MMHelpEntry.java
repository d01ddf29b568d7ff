package com.talmezo.mobile;

/** One line of help: what is said and what it gives. */
public class MMHelpEntry {
    public final String from;
    public final String to;

    /**
     * to holds a commandId tag, a rule name or an abbreviation's result.
     */
    public MMHelpEntry(String from, String to) {
        this.from = from;
        this.to = to;
    }
}
