package com.talmezo.capd.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether sections are worth submitting: not when their words (ignoring case, spacing and
 * punctuation) are those of the sections submitted last.
 */
class InternalCapdBackendValidator {
    private List<String> lastWords;

    boolean shouldSubmitSections(List<CapdSection> sections) {
        List<String> words = new ArrayList<String>();
        for (CapdSection section : sections)
            if (section != null && section.getText() != null)
                for (String w : section.getText().toLowerCase().split("[^\\p{L}\\p{N}]+"))
                    if (!w.isEmpty())
                        words.add(w);
        // Words are compared in order: "Pain, Left." matches "pain left", "left pain" does not.
        // The first call always submits, since lastWords starts null.
        if (words.equals(lastWords))
            return false;
        // Updated only when submitting, so the next call compares against what was last sent.
        lastWords = words;
        return true;
    }
}
