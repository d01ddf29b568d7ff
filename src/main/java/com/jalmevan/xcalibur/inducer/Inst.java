package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * One inst (a modelled unit such as a phone in context) of an InstMap, described by its
 * attribute values; the values are read through the map that holds it.
 */
public class Inst extends RefObject {
    /**
     * An inst holds no map, so the value getters need the InstMap that holds it.
     */
    protected Inst(long handle) {
        super(handle);
    }

    /** The indices of the attributes this inst has a value for. */
    public native int[] getAttribs(InstMap instMap);

    /** The index of this inst's value of attribute attribX, -1 when it has none. */
    public native int getValue(int attribX, InstMap instMap);
}
