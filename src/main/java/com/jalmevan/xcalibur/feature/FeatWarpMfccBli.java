/*
 * Wraps a native warped mel-cepstrum feature computed from one power source. It is set by a mel
 * filter count, a frequency window, a top frequency, a warp factor and a window fraction. Besides
 * the frame rate and the warp, it exposes a matrix through getW and a scalar through getLogdet.
 * The Descriptor maps XML attributes onto the seven-argument constructor.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatWarpMfccBli extends Feature 
{
	protected FeatWarpMfccBli(long handle)
	{
		super(handle);
	}
	public FeatWarpMfccBli(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax)
	{
		super(FeatWarpMfccBli_(powerLimited,melN,fWinMin,fWinMax,fMax,1.,0.8));
	}
	public FeatWarpMfccBli(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax, double warp, double winFrac)
	{
		super(FeatWarpMfccBli_(powerLimited,melN,fWinMin,fWinMax,fMax,warp,winFrac));
	}
	//Warp MFCC feature constructor
	protected native static long FeatWarpMfccBli_(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax, double warp, double winFrac);
	public native double getWarp();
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
			return FeatWarpMfccBli.class;
		}
		public Object buildObject(Feature featSrc, boolean deferReferences) throws Throwable
		{
			String name = getAttribute("name", false);
			int melN = getIntAttribute("melN", 30);
			double fMax = getDoubleAttribute("fmax", 4000.);
			double fWinMin = getDoubleAttribute("winFmin", 0.);
			// winFmax defaults to the fmax value already read, so fmax must be read first. With no
			// attributes, the call gets melN 30, window 0. to 4000., fMax 4000., warp 1. and edge
			// 0.8. These are the same warp and edge values the five-argument constructor uses.
			double fWinMax = getDoubleAttribute("winFmax", fMax);
			double warp = getDoubleAttribute("warp", 1.);
			double winFrac = getDoubleAttribute("edge", 0.8); 	
			FeatWarpMfccBli ret = new FeatWarpMfccBli(featSrc, melN, fWinMin, fWinMax, fMax, warp, winFrac);
			if (name != null) ret.setName(name);
			if (deferReferences) setObject(ret);
			buildNodes(ret, deferReferences);
			return ret;
		}
	}
}
