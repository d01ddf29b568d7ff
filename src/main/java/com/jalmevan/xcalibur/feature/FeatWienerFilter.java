/*
 * Wraps a native Wiener-filter feature over one source feature, which reports its dimension, frame
 * rate and sources through native calls. The Descriptor builds it from XML and applies only the
 * optional name before building child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
*Wiener noise suppression.
*/
public class FeatWienerFilter extends Feature 
{
	protected FeatWienerFilter(long handle)
	{
		super(handle);
	}
	public FeatWienerFilter(Feature source)
	{
		super(FeatWienerFilter_(source));
	}
	private native static long FeatWienerFilter_(Feature source);
	public native int getDimN();
	public native float getFramesPerSecond();
	public native Feature[] getSourceFeatures();
	public static class Descriptor extends Feature.Descriptor
	{
		public Descriptor(String name, Attributes attributes, Node node, Document doc)
		{
			super(name, attributes, node, doc);
		}
		public final Class getType()
		{
			return FeatWienerFilter.class;
		}
		public Object buildObject(Feature featSrc, boolean deferReferences) throws Throwable
		{
			String name = getAttribute("name", false);
			// No attribute besides name is read, so the source passed in is the filter's only
			// input.
			FeatWienerFilter ret = new FeatWienerFilter(featSrc);
			if (name != null) ret.setName(name);
			if (deferReferences) setObject(ret);
			buildNodes(ret, deferReferences);
			return ret;
		}
	}
}
