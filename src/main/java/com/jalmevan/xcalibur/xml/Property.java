/*
 * Holds one name and value pair from the XML configuration together with the node it belongs to,
 * all fixed at construction. toString rebuilds the element's markup from the two strings as they
 * are.
 */
package com.jalmevan.xcalibur.xml;

import java.io.Serializable;

/**
 * A named value set on its parent element: &lt;property name="..." value="..."/&gt;.
 */
public class Property implements Node, Serializable {
    private final String name_;
    private final String value_;
    private final Node parent_;

    public Property(String name, String value, Node parent) {
        name_ = name;
        value_ = value;
        parent_ = parent;
    }

    public String getName() {
        return name_;
    }

    /**
     * @return the value
     */
    public Object getObject(boolean recompile) {
        // The recompile flag has no effect here; the stored string is returned as is.
        return value_;
    }

    @Override
    public Node getParentNode() {
        return parent_;
    }

    @Override
    public String toString() {
        return "<property name=\"" + name_ + "\" value=\"" + value_ + "\"/>";
    }
}
