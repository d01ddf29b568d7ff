package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A recurrent neural network of the engine.
 */
public class Rnn extends RefObject {
    protected Rnn(long handle) {
        super(handle);
    }
}
