/*
 * Wraps a native warping feature fed by one source feature. The warp factor and window fraction
 * are fixed at construction, and the warp can be read and changed later. The Descriptor reads both
 * values from XML, with the same defaults as the one-argument constructor.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
*Signal warping.
*/
public class FeatWarp extends Feature 
{
	protected FeatWarp(long handle)
	{
		super(handle);
	}
	public FeatWarp(Feature source)
	{
		super(FeatWarp_(source,1.,0.8));
	}
	public FeatWarp(Feature source, double warp, double winFrac)
	{
		super(FeatWarp_(source,warp,winFrac));
	}
	//Warp constructor
	protected native static long FeatWarp_(Feature source, double warp, double winFrac);
	public native double getWarp();
	public native void setWarp(double warp);
	//Warp feature frames per second 
	public native float getFramesPerSecond();
	public static class Descriptor extends Feature.Descriptor
	{
		public Descriptor(String name, Attributes attributes, Node node, Document doc)
		{
			super(name, attributes, node, doc);
		}
		public final Class getType()
		{
			return FeatWarp.class;
		}		
		public Object buildObject(Feature featSrc, boolean deferReferences) throws Throwable
		{
			String name = getAttribute("name", false);
			double warp = getDoubleAttribute("warp", 1.);
			// The window fraction comes from the attribute named edge. Without warp or edge
			// attributes the values are 1. and 0.8, matching the one-argument constructor.
			double winFrac = getDoubleAttribute("edge", 0.8); 	
			FeatWarp ret = new FeatWarp(featSrc,warp, winFrac);
			if (name != null) ret.setName(name);
			if (deferReferences) setObject(ret);
			buildNodes(ret, deferReferences);
			return ret;
		}
	}
}
