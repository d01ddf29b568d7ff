package com.talmezo.recognition;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.talmezo.base.IInstallable;

/**
 * A network or grammar of words over a dictionary: the engine interface of recognition graphs.
 */
public class IGraph extends IInstallable {
    /**
     * Protected: only this package and subclasses wrap a graph's engine handle.
     */
    protected IGraph(long handle) {
        super(handle);
    }

    /**
     * Replaces the graph by the one read from a compiled graph file.
     */
    public native void load(ObjectInputStream is);
}
