package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * An HMM topology: a name, the insts of its states (indices of an InstMap) and its transition
 * costs, which the subclasses define.
 */
public class Topo extends RefObject {
    /**
     * Topologies are built by their descriptors; this wraps the engine handle and holds one
     * reference.
     */
    protected Topo(long handle) {
        super(handle);
    }

    /** The inst indices of the states, in order. */
    public native int[] getInsts();

    /**
     * The name the topology is stored under in a TopoMap, where put replaces one of the same name.
     */
    public native String getName();

    /**
     * Base of the topology descriptors; their buildObject takes the TopoMap the topology goes
     * into.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
            super(name, attribs, parent, doc);
        }
    }
}
