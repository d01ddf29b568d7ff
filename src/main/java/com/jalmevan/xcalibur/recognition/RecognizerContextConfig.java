package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * RecognizerContext configuration.
 */
public class RecognizerContextConfig extends RefObject {

	public RecognizerContextConfig() {
		super(RecognizerContextConfig_());
	}

	/**
	 * Restores a config from a stream in the format written by saveObject.
	 */
	public RecognizerContextConfig(ObjectInputStream is) {
		super(RecognizerContextConfig_(is));
	}

	private static native long RecognizerContextConfig_();

	private static native long RecognizerContextConfig_(ObjectInputStream is);

	protected RecognizerContextConfig(long handle) {
		super(handle);
	}

	public native void saveObject(ObjectOutputStream os);

	public native void setDictWeight(float dictWeight);

	public native void setLmWeight(float lmWeight);

        /**
         * Degree to which RecognizerContext speeds up recognition. 
         */
	public native void setSpeedVsAccuracy(float speedVsAccuracy);

	public native void setLmPenalty(float lmPenalty);

	public native void setLookAheadN(int lookAheadN);

	public native void setFillerCost(float fillerCost);

	public native void setFsmCacheN(int fsmCacheN);

	public native void setCleanUpN(int cleanUpN);

        /**
         * If N-best results, N-best lattice is preferred over CNF-net.<br>
         * Default value: false
         */
	public native void setNBestLattice(boolean nBestLattice);

	public native void setLatticeBeamWidth(float latticeBeamWidth);

	public native void setCnfNetScale(float cnfNetScale);

	public native void setAcousticScoreFactor(float acousticScoreFactor);

	public native void setAcousticScorePenalty(float acousticScorePenalty);

	public native void setActiveDecoderBeamWidth(float activeDecoderBeamWidth);

	public native void setPassiveDecoderBeamWidth(float passiveDecoderBeamWidth);

        /**
         * revivalFrameN: the number of frames that have been decoded before the object is assumed to revival.<br>
         * Default: -1 (no timeout).
         *
         */
	public native void setRevivalFrameN(int revivalFrameN);

        /**
         * incomplete timeout: the maximum number of frames that an incomplete match is allowed to stay alive if never completed. Default: -1 (no timeout)
         */
	public native void setIncompleteTimeout(int incompleteTimeout);

        /**
         * complete timeout: the maximum number of frames that a complete match is allowed to stay alive if never retired. Default: -1 (no timeout)
         */
	public native void setCompleteTimeout(int completeTimeout);

        /**
         * final match timeout: the maximum number of frames that favorite match (best score, complete, and active) is allowed to stay alive (dead hypothesis). All matches will be retired after this time past. Default: -1 (no timeout)
         */
	public native void setFinalTimeout(int finalTimeout);

	public native void setActiveTrellisNodeCapacity(int activeTrellisNodeCapacity);

	/**
	 * Range setters take a float array; the single values read by the matching getters come from
	 * native code.
	 */
	public native void setBeamWidthRange(float[] beamWidthRange);

	public native void setWordBeamWidthRange(float[] wordBeamWidthRange);

	public native void setHeapBeamWidthRange(float[] heapBeamWidthRange);

	public native void setHeapTopNRange(float[] heapTopNRange);

	public native void setExpandSkipNRange(float[] expandSkipNRange);

	public native void setExpandSkipTopNRange(float[] expandSkipTopNRange);

	public native void setTopNRange(float[] topNRange);

	public native void setGlobalTopNRange(float[] globalTopNRange);

	public native void setGlobalMinTopNRange(float[] globalMinTopNRange);

	public native void setFastMatchWeightRange(float[] fastMatchWeight);

        /**
         * Kept for configs without autoPunctPenaltyRange; buildObject uses it only when that range
         * is absent.
         */
        @Deprecated
	public native void setAutoPunctPenalty(float autoPunctPenalty);

	public native void setAutoPunctPenaltyRange(float[] autoPunctPenaltyRange);

	public native void setAutoPunctBeamWidthRange(float[] autoPunctBeamWidthRange);

	public native void setAutoPunctLevel(float autoPunctLevel);

	public native void setAutoPunctTokens(String[] autoPunctTokens);

	public native void setInsertAutoPunctTokens(boolean insertAutoPunctTokens);

	public native void setCostTreeDept(int costTreeDept);

        /**
         * Weight of dictionary score during recognition. If weight equals to 0, dictionary score is not used. Default: 1.
         */
	public native float getDictWeight();

        /**
         * Weight of language model probability. Default: 20.
         */
	public native float getLmWeight();

	public native float getSpeedVsAccuracy();

	public native float getLmPenalty();

	public native int getLookAheadN();

	public native float getFillerCost();

        /**
         * Maximal number of cached FSM graphs. Default 50.
         */
	public native int getFsmCacheN();

        /**
         * If not 0, number of best paths (partials included) to keep in the search beam. The beam is used to fill in arcs in the final lattice between the found best paths. Default: 0.
         */
	public native int getCleanUpN();

        /**
         * If N-best results, N-best lattice is preferred over CNF-net.<br>
         * Default value: false
         */
	public native boolean isNBestLattice();

	public native float getLatticeBeamWidth();

	public native float getCnfNetScale();
	

	public native float getAcousticScoreFactor();
	
	public native float getAcousticScorePenalty();

        public native float getActiveDecoderBeamWidth();

        public native float getPassiveDecoderBeamWidth();

	public native int getRevivalFrameN();

	public native int getIncompleteTimeout();

	public native int getCompleteTimeout();

	public native int getFinalTimeout();

	public native float getBeamWidth();

	public native float getWordBeamWidth();

	public native float getHeapBeamWidth();

	public native int getHeapTopN();

	public native int getExpandSkipN();

	public native int getExpandSkipTopN();

	public native int getTopN();

	public native int getGlobalTopN();

	public native int getGlobalMinTopN();

	public native int getActiveTrellisNodeCapacity();

	public native float getFastMatchWeight();

	public native float getAutoPunctBeamWidth();

	public native float getAutoPunctLevel();

	public native float getAutoPunctPenalty();

	public native String[] getAutoPunctTokens();

	public native boolean getInsertAutoPunctTokens();

	public native int getCostTreeDept();
	

	/**
	 * Build from XML Element as ObjectDescriptor
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name, Attributes attributes, Node parent,
				Document descriptorSet) {
			super(name, attributes, parent, descriptorSet);
		}

		public Object buildObject(boolean addToDescriptorSet) throws Throwable {
			RecognizerContextConfig d = new RecognizerContextConfig();
			// Defaults here must agree with the documented defaults on the getters: dictWeight 1,
			// lmWeight 20.
			d.setDictWeight(getFloatAttribute("dictWeight", 1f));
			d.setLmWeight(getFloatAttribute("lmWeight", 20f));
			d.setLmPenalty(getFloatAttribute("lmPenalty", 0));
			// Integer defaults: lookAheadN 50, fsmCacheN 50, cleanUpN 0 keeps no extra paths.
			d.setLookAheadN(getIntAttribute("lookAheadN", 50));
			d.setFillerCost(getFloatAttribute("fillerCost", 0.2f));
			d.setFsmCacheN(getIntAttribute("fsmCacheN", 50));
			d.setCleanUpN(getIntAttribute("cleanUpN", 0));
                        d.setNBestLattice(getBooleanAttribute("nBestLattice", false));
			d.setLatticeBeamWidth(getFloatAttribute("latticeBeamWidth", 200));
			d.setCnfNetScale(getFloatAttribute("cnfNetScale", 15));
			d.setAcousticScoreFactor(getFloatAttribute("acousticScoreFactor", 1));
			d.setAcousticScorePenalty(getFloatAttribute("acousticScorePenalty", 0));

			d.setActiveDecoderBeamWidth(getFloatAttribute("activeDecoderBeamWidth", 200));
			d.setPassiveDecoderBeamWidth(getFloatAttribute("passiveDecoderBeamWidth", 200));
			// -1 disables revival and all three match timeouts, as documented on their setters.
			d.setRevivalFrameN(getIntAttribute("revivalFrameN", -1));
			d.setIncompleteTimeout(getIntAttribute("incompleteTimeout", -1));
			d.setCompleteTimeout(getIntAttribute("completeTimeout", -1));
			d.setFinalTimeout(getIntAttribute("finalTimeout", -1));
			// Trellis capacity defaults to 5000 nodes.
			d.setActiveTrellisNodeCapacity(getIntAttribute("activeTrellisNodeCapacity", 5000));

			// Range attributes are optional; when absent the native default stays in force, so no
			// setter is called.
			float[] beamWidthRange = getFloatArrayAttribute("beamWidthRange");
			if (beamWidthRange != null)
				d.setBeamWidthRange(beamWidthRange);

			float[] wordBeamWidthRange = getFloatArrayAttribute("wordBeamWidthRange");
			if (wordBeamWidthRange != null)
				d.setWordBeamWidthRange(wordBeamWidthRange);

			float[] heapBeamWidthRange = getFloatArrayAttribute("heapBeamWidthRange");
			if (heapBeamWidthRange != null)
				d.setHeapBeamWidthRange(heapBeamWidthRange);

			float[] heapTopNRange = getFloatArrayAttribute("heapTopNRange");
			if (heapTopNRange != null)
				d.setHeapTopNRange(heapTopNRange);

			float[] expandSkipNRange = getFloatArrayAttribute("expandSkipNRange");
			if (expandSkipNRange != null)
				d.setExpandSkipNRange(expandSkipNRange);

			float[] expandSkipTopNRange = getFloatArrayAttribute("expandSkipTopNRange");
			if (expandSkipTopNRange != null)
				d.setExpandSkipTopNRange(expandSkipTopNRange);

			float[] topNRange = getFloatArrayAttribute("topNRange");
			if (topNRange != null)
				d.setTopNRange(topNRange);

			float[] globalTopNRange = getFloatArrayAttribute("globalTopNRange");
			if (globalTopNRange != null)
				d.setGlobalTopNRange(globalTopNRange);

			float[] globalMinTopNRange = getFloatArrayAttribute("globalMinTopNRange");
			if (globalMinTopNRange != null)
				d.setGlobalMinTopNRange(globalMinTopNRange);

			float[] fastMatchWeightRange = getFloatArrayAttribute("fastMatchWeightRange");
			if (fastMatchWeightRange != null)
				d.setFastMatchWeightRange(fastMatchWeightRange);

			// A range takes precedence; the scalar autoPunctPenalty, defaulting to 0, is used only
			// without one.
			float[] autoPunctPenaltyRange = getFloatArrayAttribute("autoPunctPenaltyRange");
			if (autoPunctPenaltyRange != null)
				d.setAutoPunctPenaltyRange(autoPunctPenaltyRange);
			else
				d.setAutoPunctPenalty(getFloatAttribute("autoPunctPenalty", 0));

			String[] autoPunctTokens = getStringArrayAttribute("autoPunctTokens");
			if (autoPunctTokens != null)
				d.setAutoPunctTokens(autoPunctTokens);

			float[] autoPunctBeamWidthRange = getFloatArrayAttribute("autoPunctBeamWidthRange");
			if (autoPunctBeamWidthRange != null)
				d.setAutoPunctBeamWidthRange(autoPunctBeamWidthRange);

			// Auto-punctuation tokens are inserted unless the attribute turns it off; default
			// true.
			d.setInsertAutoPunctTokens(getBooleanAttribute("insertAutoPunctTokens", true));
			
			// Registered before buildNodes so child nodes can look up this config.
			if (addToDescriptorSet)
				setObject(d);
			buildNodes(d, addToDescriptorSet);
			return d;
		}

		@Override
		public final Class getType() {
			return RecognizerContextConfig.class;
		}
	}
}
