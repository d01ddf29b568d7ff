package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * A trainer of network parameters, with its schedule: epochs, batch size, annealing and stopping
 * steps, the validation share and how much it logs.
 */
public class Optimizer extends RefObject {

    /**
     * The base of the optimizers' XML descriptors.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc) {
            super(tag, atts, parent, doc);
        }
    }

    /**
     * Wraps an engine handle; the public constructors of subclasses get it from the engine.
     */
    protected Optimizer(long handle) {
        super(handle);
    }

    /**
     * These accessors are native: they read and write the schedule held by the engine object, not
     * Java fields.
     */
    public native int getAnnealN();

    public native int getBatchN();

    public native int getEpochN();

    public native int getStopN();

    /**
     * The share of the data held out for validation.
     */
    public native double getValP();

    public native int getVerbosityLevel();

    public native void setAnnealN(int annealN);

    public native void setBatchN(int batchN);

    public native void setEpochN(int epochN);

    public native void setStopN(int stopN);

    public native void setValP(double valP);

    public native void setVerbosityLevel(int verbosityLevel);
}
