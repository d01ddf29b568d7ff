/*
 * Creates a scaled conjugate gradient optimizer, either bound to a Learner or on its own, and
 * configures it from xml through the nested Descriptor. Both Descriptor build paths create the
 * optimizer, overwrite its epoch, batch, anneal, stop, validation and verbosity settings from
 * attributes, and then store it and build its child nodes. The training and adaptation calls are
 * native and take a parameter vector along with targets given either as a float matrix or as short
 * class numbers.
 */
package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.base.VectorShort;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Connect scaled conjugate gradient (SCG) optimizer. */
public class OptimizerSCG extends Optimizer
{
    /** Descriptor (object builder) class. */
    static public class Descriptor extends com.jalmevan.xcalibur.connect.Optimizer.Descriptor
    {
        public Descriptor(String tag, Attributes atts, Node parent, Document doc)
        {
            super(tag,atts,parent,doc);
        }
        /**
         * Each attribute falls back to the optimizer's current getter value, so a missing
         * attribute writes the constructor's default back unchanged. For example, with no epochN
         * attribute, setEpochN receives getEpochN().
         */
        public Object buildObject(Learner learner, boolean storeReference) throws Throwable
        {
            // Of the attributes read here, only name is fetched without a fallback value.
            String name = this.getAttribute("name",true);
            OptimizerSCG optimizer = new OptimizerSCG(name,learner);
            optimizer.setEpochN(this.getIntAttribute("epochN",optimizer.getEpochN()));
            optimizer.setBatchN(this.getIntAttribute("batchN",optimizer.getBatchN()));
            optimizer.setAnnealN(this.getIntAttribute("annealN",optimizer.getAnnealN()));
            optimizer.setStopN(this.getIntAttribute("stopN",optimizer.getStopN()));
            optimizer.setValP(this.getDoubleAttribute("valP",optimizer.getValP()));
            optimizer.setVerbosityLevel(this.getIntAttribute("verbosityLevel",optimizer.getVerbosityLevel()));
            // The optimizer is stored on the descriptor before buildNodes runs, so it is already
            // registered while the child nodes are built.
            if (storeReference) { this.setObject(optimizer); }
            this.buildNodes(optimizer,storeReference);
            return optimizer;
        }
        /**
         * Applies the same configuration as the Learner overload but creates the optimizer without
         * a learner. The two bodies repeat each other, so an added attribute has to go into both.
         */
        public Object buildObject(boolean storeReference) throws Throwable
        {
            String name = this.getAttribute("name",true);
            OptimizerSCG optimizer = new OptimizerSCG(name);
            optimizer.setEpochN(this.getIntAttribute("epochN",optimizer.getEpochN()));
            optimizer.setBatchN(this.getIntAttribute("batchN",optimizer.getBatchN()));
            optimizer.setAnnealN(this.getIntAttribute("annealN",optimizer.getAnnealN()));
            optimizer.setStopN(this.getIntAttribute("stopN",optimizer.getStopN()));
            optimizer.setValP(this.getDoubleAttribute("valP",optimizer.getValP()));
            optimizer.setVerbosityLevel(this.getIntAttribute("verbosityLevel",optimizer.getVerbosityLevel()));
            if (storeReference) { this.setObject(optimizer); }
            this.buildNodes(optimizer,storeReference);
            return optimizer;
        }
        public Class getType()
        {
            return OptimizerSCG.class;
        }
    }
    /** Protected constructor. */
    protected OptimizerSCG(long cptr)
    {
        super(cptr);
    }
    /** Constructor with optimizer name. */
    public OptimizerSCG(String name)
    {
        super(OptimizerSCG_(name));
    }
    /** Constructor with optimizer name and learner. */
    public OptimizerSCG(String name, Learner learner)
    {
        super(OptimizerSCG_(name, learner));
    }
    private native static long OptimizerSCG_(String name);
    private native static long OptimizerSCG_(String name, Learner learner);
    /**
     * The two overloads differ only in how targets are given: as a float output matrix or as a
     * vector of short class numbers.
     */
    public native void adaptBatch(VectorFloat params, Learner learner, MatrixFloat inputs, MatrixFloat outputs);
    public native void adaptBatch(VectorFloat params, Learner learner, VectorShort classnums, MatrixFloat pinputs);
    public native void anneal();
    public native void reset();
    /**
     * Like adaptBatch, this takes either a target matrix or short class numbers, and both forms
     * also take a noise matrix.
     */
    public native void trainBatch(VectorFloat params, MatrixFloat targets, MatrixFloat noise);
    public native void trainBatch(VectorFloat params, VectorShort classnums, MatrixFloat noise);
}
