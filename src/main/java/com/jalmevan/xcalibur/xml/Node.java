package com.jalmevan.xcalibur.xml;

/**
 * A node of a parsed configuration: a descriptor, its argument list, a text or a property.
 */
public interface Node {
    /**
     * Null for a top-level node as Parser builds them.
     */
    Node getParentNode();
}
