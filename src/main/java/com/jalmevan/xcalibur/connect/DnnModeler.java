/*
 * Builds a feature modeler whose native object wraps a Dnn, either directly through its
 * constructors or from an xml element through the nested Descriptor. The Descriptor reads its
 * attributes, picks the plain or garbage-model constructor, loads model priors from the referenced
 * file, and then stores the result and builds its child nodes, in that order. Every constructor
 * passes a native handle to the superclass, and all behaviour past construction runs in native
 * methods.
 */
package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.modeler.ModelerFeature;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Connect feature modeler backed by a Dnn. */

public class DnnModeler extends ModelerFeature {
	static public class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		public Descriptor(String tag, Attributes atts, Node parent,
				Document doc) {
			super(tag,atts,parent,doc);
		}
		/**
		 * The garbage model cost is read only when garbageModelName is present, so an element
		 * without a garbage model needs no garbageModelCost attribute.
		 */
		public Object buildObject(Dnn dnn, boolean storeReference)
		throws Throwable {
			Log.getInfo().write(this.toString()+"\n");
			String resourceName = this.getAttribute("resourceName");
			String priors = this.getAttribute("priors",true);
			String gmodelName = this.getAttribute("garbageModelName");
			DnnModeler dnnModeler;
			if (gmodelName == null) {
				dnnModeler = new DnnModeler(dnn);
			} else {
				float gmodelCost = this.getFloatAttribute("garbageModelCost");
				dnnModeler = new DnnModeler(dnn, gmodelName, gmodelCost);
			}
			{
				// Priors are loaded before the modeler is stored or its child nodes are built, so
				// the children always see a modeler whose priors are already set.
				FileInputStream priors_input_stream = 
					new FileInputStream(this.href2fileName(priors));
				dnnModeler.loadModelPriors(priors_input_stream);
				priors_input_stream.close();
			}
			// With no resourceName attribute the setter is skipped, and the modeler keeps the
			// resource name the native constructor gave it.
			if (resourceName != null) {
				dnnModeler.setResourceName(resourceName);
			}
			if (storeReference) {
				this.setObject(dnnModeler);
			}
			this.buildNodes(dnnModeler, storeReference);
			return dnnModeler;
		}
		public Class<?> getType() {return DnnModeler.class;}
		static final private long serialVersionUID = 1L;
	}
	/** Protected constructor. */
	protected DnnModeler(long cptr) {
		super(cptr);
	}
	/** Constructor. */
	public DnnModeler(Dnn dnn) {
		super(DnnModeler_(dnn));
	}
	/** Constructor including garbage modeling. */
	public DnnModeler(Dnn dnn, String gmodelName, float gmodelCost) {
		super(DnnModeler_(dnn,gmodelName,gmodelCost));
	}
	/** Mobilize constructor. */
	public DnnModeler(DnnModeler dnnModeler) {
		super(DnnModeler_(dnnModeler));
	}
	private static native long DnnModeler_(Dnn dnn);
	private static native long DnnModeler_(Dnn dnn, String gmodelName, float gmodelCost); 
	private static native long DnnModeler_(DnnModeler dnnModeler);
	public native Dnn getDnn();
	/** Returns cost associated with a garbage model. */
	public native float getGarbageModelCost();
	/** Returns index (in the model/prior vector) of the garbage model. */
	public native int getGarbageModelIndex();
	/** Returns name associated with the garbage model. */
	public native String getGarbageModelName();
	/** Returns vector of log model priors log(p(m)). */
	public native VectorFloat getLogPriors();
	/** Loads model priors. */
	public native void loadModelPriors(IInputStream inputStream);
	/** Sets dnn. */
	public native void setDnn(Dnn dnn);
	/**
	 * Counterpart of getLogPriors, which holds the log priors log(p(m)) indexed like the model
	 * vector.
	 */
	public native void setLogPriors(VectorFloat priors);
	public native String toString();
}
