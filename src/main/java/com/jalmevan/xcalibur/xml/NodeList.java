package com.jalmevan.xcalibur.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A snapshot of a node's children: later changes to the node leave it as it was.
 */
public class NodeList {
    private final Vector<Node> nodes_;

    public NodeList(Vector nodes) {
        // Copies the vector, so later changes to the node's children do not show here.
        nodes_ = new Vector<Node>(nodes);
    }

    public int getLength() {
        return nodes_.size();
    }

    public Node item(int i) {
        // An index outside 0 to getLength()-1 throws ArrayIndexOutOfBoundsException.
        return nodes_.elementAt(i);
    }

    /**
     * Iterates over the nodes of the given type. The snapshot is the one taken when this list was
     * made, whatever reload says.
     */
    public <T extends Node> Iterator<T> iterator(Class<T> type, boolean reload) {
        // Matching nodes keep their order in the snapshot.
        List<T> result = new ArrayList<T>();

        for (Node n : nodes_)
            if (type.isInstance(n))
                result.add(type.cast(n));
        return result.iterator();
    }
}
