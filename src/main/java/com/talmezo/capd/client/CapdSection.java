package com.talmezo.capd.client;

/**
 * One section of the narrative: its title and text.
 */
public class CapdSection {
    private final String title;
    private final String text;

    /**
     * Either part may be null; the backend validator skips a null text.
     */
    public CapdSection(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
