/*
 * Creates a native graph over a vocabulary and keeps its handle; the graph is then filled through
 * the native put, setCost and setInitial calls, which address states by integer number.
 */
package com.jalmevan.xcalibur.fsm;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.VocabBase;

/**
 * A weighted finite-state graph over the symbols of a vocabulary.
 */
public class FsmGraph extends RefObject {
    public FsmGraph(VocabBase vocab) {
        super(FsmGraph_(vocab));
    }

    protected FsmGraph(long handle) {
        super(handle);
    }

    private static native long FsmGraph_(VocabBase vocab);

    public native void put(int from, String symbol, float cost, int to);

    public native void setCost(int state, float cost);

    public native void setInitial(int state);
}
