/*
 * Wraps an element's text content with a link to its parent node, and lets callers split the text
 * into tokens.
 */
package com.jalmevan.xcalibur.xml;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * The text content of an element.
 */
public class Text implements Node, Serializable {
    private final String text_;
    private final Node parent_;

    public Text(String text, Node parent) {
        text_ = text;
        parent_ = parent;
    }

    @Override
    public Node getParentNode() {
        return parent_;
    }

    public StringTokenizer getTokenizer(String delims) {
        // Each call builds a new tokenizer starting at the beginning of the text, so separate
        // callers never share a read position.
        return new StringTokenizer(text_, delims);
    }

    @Override
    public String toString() {
        return text_;
    }
}
