package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Text;

/**
 * The insts of an acoustic model: names to indices, and each inst's attribute values.
 * <p>
 * Read from a text file with one inst per line, <code>name attrib=value ...</code>; blank lines
 * and lines starting with # are skipped. Attributes and the values of each attribute are indexed
 * in the order they first appear. An inst's description is its name.
 */
public class InstMap extends RefObject {
    /**
     * Reads the file at once; indices follow first appearance, e.g. "a ctx=x" then "b ctx=y" give
     * x index 0 and y index 1.
     */
    public InstMap(String fileName) {
        super(InstMap_(fileName));
    }

    protected InstMap(long handle) {
        super(handle);
    }

    private static native long InstMap_(String fileName);

    /**
     * The index of the inst described by desc with the attribute values of inst instName added
     * (replacing those of the same attributes); the inst is created, named desc+"+"+instName, if
     * the map does not hold it yet.
     */
    public native int concatenateDesc(String desc, String instName);

    /** The index of the inst named name; throws if there is none. */
    public native int forName(String name);

    public native Inst getAt(int index);

    public native Inst[] getAt(int[] indices);

    /** The index of attribute attrib; throws if no inst has it. */
    public native int getAttribIndex(String attrib);

    public native int[] getIndices(Inst[] insts);

    /** The indices of the white-space separated inst names. */
    public native int[] getIndices(String instNames);

    /** The description (the name) of the inst at index. */
    public native String toString(int index);

    /**
     * The indices of the inst names in the Text nodes of nodes, in order; other nodes are skipped.
     */
    public int[] parse(NodeList nodes) {
        // Each Text node is followed by a space so names of neighbouring nodes do not run
        // together; no Text nodes give an empty string.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Text)
                names.append(nodes.item(i)).append(' ');
        // getIndices splits on white space, so the trailing space is harmless.
        return getIndices(names.toString());
    }

    /**
     * Reads the map from the file given by href (relative to the configuration's directory).
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
            super(name, attribs, parent, doc);
        }

        /**
         * store sets the map as this descriptor's object as well as returning it.
         */
        public Object buildObject(boolean store) throws Throwable {
            // href2fileName resolves href against the configuration's directory; the file is read
            // now.
            InstMap instMap = new InstMap(href2fileName(getAttribute("href", true)));
            if (store)
                setObject(instMap);
            return instMap;
        }

        @Override
        public Class getType() {
            return InstMap.class;
        }
    }
}
