/*
 * Adds nothing in Java to Topo: the engine wraps its duration-modelling topologies through the
 * handle constructor.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * A topology with duration modelling.
 */
public class TopoDur extends Topo {
    protected TopoDur(long handle) {
        super(handle);
    }

    /**
     * Takes all its behaviour from Topo.Descriptor; only its class sets it apart.
     */
    public static class Descriptor extends Topo.Descriptor {
        public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
            super(name, attribs, parent, doc);
        }
    }
}
