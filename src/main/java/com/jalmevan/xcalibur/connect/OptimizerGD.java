/*
 * A gradient-descent optimizer whose constructors get an engine handle from a native factory,
 * either by name alone or with the Learner it updates, and pass that handle to RefObject.
 */
package com.jalmevan.xcalibur.connect;

/**
 * A gradient-descent optimizer.
 */
public class OptimizerGD extends Optimizer {
    public OptimizerGD(String name) {
        super(OptimizerGD_(name));
    }

    public OptimizerGD(String name, Learner learner) {
        super(OptimizerGD_(name, learner));
    }

    protected OptimizerGD(long handle) {
        super(handle);
    }

    private static native long OptimizerGD_(String name);

    private static native long OptimizerGD_(String name, Learner learner);
}
