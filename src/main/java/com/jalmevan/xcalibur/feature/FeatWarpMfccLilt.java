package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
* Warped Mel-filter-bank cepstrum coefficients. The WARP factor changes the shape of the MFCC filters
* on the frequency axis; EDGE gives the end-points of the warping window as a fraction of FMAX.
*/
public class FeatWarpMfccLilt extends Feature 
{

	protected FeatWarpMfccLilt(long handle)
	{
		super(handle);
	}

	/**
	 * Uses warp 1. and window fraction 0.8, the same defaults the descriptor applies.
	 */
	public FeatWarpMfccLilt(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax)
	{
		super(FeatWarpMfccLilt_(powerLimited,melN,fWinMin,fWinMax,fMax,1.,0.8));
	}
	public FeatWarpMfccLilt(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax, double warp, double winFrac)
	{
		super(FeatWarpMfccLilt_(powerLimited,melN,fWinMin,fWinMax,fMax,warp,winFrac));
	}
	/*
	 * Native Warp MFCC feature constructor 
	 */
	protected native static long FeatWarpMfccLilt_(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax, double warp, double winFrac);
	
	/*
	 * Get WARP Factor
	 */
	public native double getWarp();
	/*
	 * Set WARP Factor
	 */
	public native void setWarp(double warp);
	//Warp MFCC feature frames per second 
	public native float getFramesPerSecond();
	public native MatrixFloat getW();
	public native double getLogdet();
	public static class Descriptor extends Feature.Descriptor
	{
		public Descriptor(String name, Attributes attributes, Node node, Document doc)
		{
			super(name, attributes, node, doc);
		}
		public final Class getType()
		{
			return FeatWarpMfccLilt.class;
		}
		public Object buildObject(Feature featSrc, boolean deferReferences) throws Throwable
		{
			String name = getAttribute("name", false);
			int melN = getIntAttribute("melN", 30);
			// Read before winFmax because winFmax falls back to this value. The defaults are 30
			// filters and a 0 to 4000 window.
			double fMax = getDoubleAttribute("fmax", 4000.);
			double fWinMin = getDoubleAttribute("winFmin", 0.);
			double fWinMax = getDoubleAttribute("winFmax", fMax);
			double warp = getDoubleAttribute("warp", 1.);
			// The attribute name is "edge", matching the class comment: window end-points as a
			// fraction of FMAX.
			double winFrac = getDoubleAttribute("edge", 0.8); 	
			// The native constructor takes fWinMin, fWinMax and then fMax, unlike the order the
			// attributes are read in.
			FeatWarpMfccLilt ret = new FeatWarpMfccLilt(featSrc, melN, fWinMin, fWinMax, fMax, warp, winFrac);
			if (name != null) ret.setName(name);
			// With deferred references the object is registered before its child nodes are built.
			if (deferReferences) setObject(ret);
			buildNodes(ret, deferReferences);
			return ret;
		}
	}
}
