package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.modeler.ModelerFeatureStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Connect feature stream modeler backed by an Rnn. */

public class RnnModeler2 extends ModelerFeatureStream {
	static public class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		public Descriptor(String tag, Attributes atts, Node parent,
				Document doc) {
			super(tag,atts,parent,doc);
		}
		/**
		 * Same attributes as RnnModeler, plus "computeScoresFrameN" with a default of 0.
		 */
		public Object buildObject(Rnn rnn, boolean storeReference)
		throws Throwable {
			System.out.println(this.toString());
			String priors = this.getAttribute("priors",true);
			String gmodelName = this.getAttribute("garbageModelName");
			int targetShift = this.getIntAttribute("targetShiftN",0);
			int computeScoresFrameN = this.getIntAttribute("computeScoresFrameN",0);
			RnnModeler2 rnnModeler;
			if (gmodelName == null) {
				rnnModeler = new RnnModeler2(rnn,targetShift);
			} else {
				float gmodelCost = this.getFloatAttribute("garbageModelCost");
				rnnModeler = new RnnModeler2(rnn,gmodelName,gmodelCost,targetShift);
			}
			// Only a positive count is applied. A value of 0 or below, including an absent
			// attribute, leaves the native default in place.
			if (computeScoresFrameN > 0) {
				rnnModeler.setComputeScoresFrameN(computeScoresFrameN);
			}
			{
				// Priors are loaded after the frame count is set, and the stream is closed once
				// loading returns.
				FileInputStream priors_input_stream = 
					new FileInputStream(this.href2fileName(priors));
				rnnModeler.loadModelPriors(priors_input_stream);
				priors_input_stream.close();
			}
			// The reference is stored before child nodes are built.
			if (storeReference) {
				this.setObject(rnnModeler);
			}
			this.buildNodes(rnnModeler, storeReference);
			return rnnModeler;
		}
		public Class<?> getType() {return RnnModeler2.class;}
		static final private long serialVersionUID = 1L;
	}
	/** Protected constructor. */
	protected RnnModeler2(long cptr) {
		super(cptr);
	}
	/** Constructor. */
	public RnnModeler2(Rnn rnn, int targetShift) {
		super(RnnModeler2_(rnn,targetShift));
	}
	/** Constructor including garbage modeling. */
	public RnnModeler2(Rnn rnn, String gmodelName, float gmodelCost,
			int targetShift) {
		super(RnnModeler2_(rnn,gmodelName,gmodelCost,targetShift));
	}
	/** Mobilize constructor. */
	public RnnModeler2(RnnModeler2 rnnModeler) {
		super(RnnModeler2_(rnnModeler));
	}
	private static native long RnnModeler2_(Rnn rnn, int targetShift);
	private static native long RnnModeler2_(Rnn rnn, String gmodelName,
			float gmodelCost, int targetShift); 
	private static native long RnnModeler2_(RnnModeler2 rnnModeler);
	/** Return number of frame scores computed at a time.
	 *
	 */
	public native int getComputeScoresFrameN();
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
	/** Set number of frames for which scores are computed at a time.
	 * @param frameN number of frames for which scores are computed at
	 * a time
	 */
	public native void setComputeScoresFrameN(int frameN);
	/**
	 * Replaces the log priors that loadModelPriors filled in.
	 */
	public native void setLogPriors(VectorFloat priors);
	public native void setRnn(Rnn rnn);
	public native String toString();
}
