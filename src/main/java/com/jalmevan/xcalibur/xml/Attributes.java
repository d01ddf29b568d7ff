package com.jalmevan.xcalibur.xml;

import java.util.Enumeration;
import java.util.Properties;

/**
 * The attributes of an XML element.
 */
public class Attributes extends Properties {
    public String get(String key) {
        // Null for a missing key or a value that is not a String.
        return getProperty(key);
    }

    /**
     * Renders the attributes as they stand in an XML start tag, each with a leading space.
     */
    @Override
    public synchronized String toString() {
        StringBuilder s = new StringBuilder();

        // propertyNames follows hash order, not the order of the start tag.
        for (Enumeration<?> e = propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();

            s.append(' ').append(key).append("=\"").append(getProperty(key)).append('"');
        }
        return s.toString();
    }
}
