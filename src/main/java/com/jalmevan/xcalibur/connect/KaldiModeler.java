package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.modeler.ModelerFeatureStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/** Feature stream modeler backed by a KaldiModel.
 * 
 *
 */
public class KaldiModeler extends ModelerFeatureStream {
	/** Builds a KaldiModeler from its xml description.
	 *
	 */
	static public class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		/** Constructor.
		 * 
		 * @param tag opening xml tag
		 * @param atts tag attribute strings
		 * @param parent typically the parent Element
		 * @param doc document
		 */
		public Descriptor(String tag, Attributes atts, Node parent,
				Document doc) {
			super(tag,atts,parent,doc);
		}
		/** Creates Connect modeler; alternative to calling constructor.
		 * 
		 * Attributes<br>
		 * priors: URI of prior resource<br>
		 * silenceFrame: URI of silent feature frame<br>
		 * garbageModelName: optional garbage model name<br>
		 * garbageModelCost: cost associated with garbage model<br>
		 * 
		 * @param kaldimodel xkaldimodel
		 * @return KaldiModeler
		 * @throws Throwable any thrown by constructor, xml repository incorrect use, e.g.
		 */
		public Object buildObject(KaldiModel kaldimodel, boolean storeReference)
		throws Throwable {
			// "priors" is required and "silenceFrame" is optional. The garbage cost is read only
			// when a garbage model name is present, so the attribute may be missing otherwise.
			String priors = this.getAttribute("priors",true);
			String silenceFrame = this.getAttribute("silenceFrame",false);
			String gmodelName = this.getAttribute("garbageModelName");
			float gmodelCost = 0.0f;
			if (gmodelName != null) {
				gmodelCost = this.getFloatAttribute("garbageModelCost");
			}
			// The modeler is created without garbage settings. The order after this is fixed:
			// names and priors are loaded first, then the garbage model is configured.
			KaldiModeler kaldimodeler = new KaldiModeler(kaldimodel);
			{
				FileInputStream priors_input_stream = 
					new FileInputStream(this.href2fileName(priors));
				// Loads model names and priors. The stream is closed once loading returns.
				kaldimodeler.loadNamesAndPriors(priors_input_stream);
				priors_input_stream.close();
			}
			// The garbage model is configured after names are loaded. This differs from the Dnn
			// and Rnn modelers, which take the garbage model in their constructors.
			if (gmodelName != null) {
				kaldimodeler.configureGarbageModel(gmodelName, gmodelCost);
			}
			// The silence frame is passed as a file name resolved from the href, not as a vector.
			if (silenceFrame != null) {
				kaldimodeler.setSilenceFrame(this.href2fileName(silenceFrame));
			}
			// The reference is stored before child nodes are built, so the children can resolve
			// this modeler.
			if (storeReference) {
				this.setObject(kaldimodeler);
			}
			this.buildNodes(kaldimodeler, storeReference);
			return kaldimodeler;
		}
		public Class<?> getType() {return com.jalmevan.xcalibur.connect.KaldiModeler.class;}
		static final private long serialVersionUID = 1L;
	}
	/** Protected constructor.
	 * 
	 */
	protected KaldiModeler(long cptr) {
		super(cptr);
	}
	/** Constructor.
	 * 
	 * @param kaldimodel KaldiModel
	 */
	public KaldiModeler(KaldiModel kaldimodel) {
		super(KaldiModeler_(kaldimodel));
	}
	/** Mobilize constructor.
	 * 
	 * @param kaldimodel KaldiModel
	 * @param kaldimodler KaldiModeler
	 */
	public KaldiModeler(KaldiModel kaldimodel, KaldiModeler kaldimodler) {
		super(KaldiModeler_(kaldimodel,kaldimodler));
	}
	private static native long KaldiModeler_(KaldiModel kaldimodel);
	private static native long KaldiModeler_(KaldiModel kaldimodel, KaldiModeler kaldimodler);
	/** Configure a garbage model.
	 * 
	 * @param gmodelName garbage model name
	 * @param gmodelCost garbage model cost
	 */
	public native void configureGarbageModel(String gmodelName, float gmodelCost);
	/** Get Kaldi model.
	 * 
	 * @return KaldiModel
	 */
	public native KaldiModel getModel();
	/** Load names and priors.
	 * 
	 * @param priorsInputStream names and priors stream
	 */
	public native void loadNamesAndPriors(IInputStream priorsInputStream);
	/** Set Kaldi model.
	 * 
	 * @param kaldimodel model given as a string
	 */
	public native void setModel(String kaldimodel);
	/** Set silence frame vector.
	 * 
	 * @param frame silence frame as float vector
	 */
	public native void setSilenceFrame(VectorFloat frame);
	/** Set silence frame URI.
	 * 
	 * @param silenceFrameUri URI that resolves to silence frame data
	 */
	public native void setSilenceFrame(String silenceFrameUri);
}
