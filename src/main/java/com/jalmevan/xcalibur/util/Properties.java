package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.Property;

import java.util.Iterator;

/**
 * The engine's typed key/value store.
 */
public class Properties extends RefObject {
    public Properties() {
        // The native call makes an empty store whose handle the superclass wraps.
        super(Properties_());
    }

    /**
     * Wraps an existing engine store instead of making a new one.
     */
    protected Properties(long handle) {
        super(handle);
    }

    private static native long Properties_();

    /**
     * Sets key to value, replacing a value of the same key.
     */
    public native void setProperty(String key, String value);

    /**
     * Sets key to a float value, replacing a value of the same key.
     */
    public native void setProperty(String key, float value);

    public native void setProperty(String key, int value);

    public native void setProperty(String key, boolean value);

    /**
     * The float value of key, defaultValue when there is none.
     */
    public native float getFloat(String key, float defaultValue);

    /**
     * @return true if key has a value that is a number
     */
    public native boolean hasFloat(String key);

    public native float getFloat(String key);

    /**
     * @return true if key has a value that is an integer
     */
    public native boolean hasInt(String key);

    public native int getInt(String key);

    /**
     * @return true if key has the value true or false
     */
    public native boolean hasBoolean(String key);

    public native boolean getBoolean(String key);

    /**
     * Removes key and its value, if any.
     */
    public native void remove(String key);

    /**
     * A new store holding the same keys and values.
     */
    public native Properties copy();

    /**
     * Build from XML Element as ObjectDescriptor: one key/value pair per
     * &lt;property name="key" value="value"/&gt; child, in document order.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String name, Attributes attributes, Node parent, Document descriptorSet) {
            super(name, attributes, parent, descriptorSet);
        }

        /**
         * One setProperty per property child, in document order, so a repeated name keeps its last
         * value.
         */
        public Object buildObject(boolean addToDescriptorSet) throws Throwable {
            Properties p = new Properties();
            Iterator<Property> properties = getChildNodeIterator(Property.class, false);

            while (properties.hasNext()) {
                Property property = properties.next();
                // Every value is stored as a string; a value that does not build to a String
                // throws ClassCastException.
                p.setProperty(property.getName(), (String) property.getObject(addToDescriptorSet));
            }
            // Only with addToDescriptorSet is the new store kept as this descriptor's object.
            if (addToDescriptorSet)
                setObject(p);
            return p;
        }

        @Override
        public Class getType() {
            return Properties.class;
        }
    }
}
