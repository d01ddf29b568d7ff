/*
 * Builds a feature modeler backed by an Rnn, with an integer target shift and an optional garbage
 * model, either through its constructors or from xml through the nested Descriptor. The Descriptor
 * reads its attributes, picks a constructor by whether a garbage model name is given, loads priors
 * from the referenced file, and then stores the modeler and builds its child nodes. Each
 * constructor passes a native handle to the superclass, and everything else runs natively.
 */
package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.modeler.ModelerFeature;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Connect feature modeler backed by an Rnn. */

public class RnnModeler extends ModelerFeature {
	static public class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		public Descriptor(String tag, Attributes atts, Node parent,
				Document doc) {
			super(tag,atts,parent,doc);
		}
		/**
		 * targetShiftN defaults to 0 when absent, and garbageModelCost is read only when
		 * garbageModelName is set. For example, an element with only a priors attribute yields new
		 * RnnModeler(rnn, 0).
		 */
		public Object buildObject(Rnn rnn, boolean storeReference)
		throws Throwable {
			// Writes the descriptor to standard output, whereas DnnModeler writes it to Log.
			System.out.println(this.toString());
			String priors = this.getAttribute("priors",true);
			String gmodelName = this.getAttribute("garbageModelName");
			int targetShift = this.getIntAttribute("targetShiftN",0);
			RnnModeler rnnModeler;
			if (gmodelName == null) {
				rnnModeler = new RnnModeler(rnn,targetShift);
			} else {
				float gmodelCost = this.getFloatAttribute("garbageModelCost");
				rnnModeler = new RnnModeler(rnn,gmodelName,gmodelCost,targetShift);
			}
			{
				// The priors attribute is converted by href2fileName before it is opened, and the
				// priors are loaded before the modeler is stored or its child nodes are built.
				FileInputStream priors_input_stream = 
					new FileInputStream(this.href2fileName(priors));
				rnnModeler.loadModelPriors(priors_input_stream);
				priors_input_stream.close();
			}
			if (storeReference) {
				this.setObject(rnnModeler);
			}
			this.buildNodes(rnnModeler, storeReference);
			return rnnModeler;
		}
		public Class<?> getType() {return RnnModeler.class;}
		static final private long serialVersionUID = 1L;
	}
	/** Protected constructor. */
	protected RnnModeler(long cptr) {
		super(cptr);
	}
	/** Constructor. */
	public RnnModeler(Rnn rnn, int targetShift) {
		super(RnnModeler_(rnn,targetShift));
	}
	/** Constructor including garbage modeling. */
	public RnnModeler(Rnn rnn, String gmodelName, float gmodelCost,
			int targetShift) {
		super(RnnModeler_(rnn,gmodelName,gmodelCost,targetShift));
	}
	/** Mobilize constructor. */
	public RnnModeler(RnnModeler rnnModeler) {
		super(RnnModeler_(rnnModeler));
	}
	private static native long RnnModeler_(Rnn rnn, int targetShift);
	private static native long RnnModeler_(Rnn rnn, String gmodelName,
			float gmodelCost, int targetShift); 
	private static native long RnnModeler_(RnnModeler rnnModeler);
	/** Returns cost associated with a garbage model. */
	public native float getGarbageModelCost();
	/** Returns index (in the model/prior vector) of the garbage model. */
	public native int getGarbageModelIndex();
	/** Returns name associated with the garbage model. */
	public native String getGarbageModelName();
	/** Returns vector of log model priors log(p(m)). */
	public native VectorFloat getLogPriors();
	/** Get Rnn.
	 * 
	 */
	public native Rnn getRnn();
	/** Get target shift.
	 * 
	 */
	public native int getTargetShift();
	/** Loads model priors. */
	public native void loadModelPriors(IInputStream inputStream);
	/**
	 * Counterpart of getLogPriors, which holds the log priors log(p(m)) indexed like the model
	 * vector.
	 */
	public native void setLogPriors(VectorFloat priors);
	/** Set Rnn.
	 * 
	 */
	public native void setRnn(Rnn rnn);
	public native String toString();
}
