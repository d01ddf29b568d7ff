/*
 * Wraps a native voicing feature that takes three upstream features (sample, pitch and FFT
 * streams) and exposes its frame rate, dimension, frame stepping and sources through native calls.
 * The nested Descriptor builds one from XML.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
*Tells whether the current signal is voiced or unvoiced.
*/
public class FeatVoicing extends Feature 
{
	protected FeatVoicing(long handle)
	{
		super(handle);
	}
	public FeatVoicing(FeatAdc adc, FeatPitch pitch, FeatFft fft)
	{
		// The native factory's handle for the new object goes straight to the Feature base
		// constructor.
		super(FeatVoicing_(adc,pitch,fft));
	}
	//Voicing constructor
	private native static long FeatVoicing_(FeatAdc adc, FeatPitch pitch, FeatFft fft);
	//Voicing frames per second 
	public native float getFramesPerSecond();
	//Voicing feature dimensionality 
	public native int getDimN();
	public native boolean nextFrame();
	public native Feature[] getSourceFeatures();
	public static class Descriptor extends Feature.Descriptor
	{
		public Descriptor(String name, Attributes attributes, Node node, Document doc)
		{
			super(name, attributes, node, doc);
		}
		public final Class getType()
		{
			return FeatVoicing.class;
		}
		public Object buildObject(FeatAdc featAdc, FeatPitch featPitch, FeatFft featFft, boolean deferReferences) throws Throwable 
		{
			String name = getAttribute("name", false);
			FeatVoicing ret = new FeatVoicing(featAdc, featPitch, featFft);
			if (name != null) ret.setName(name);
			// With deferred references, setObject receives the new feature before buildNodes
			// processes the child nodes, so it is already set while they are built.
			if (deferReferences) setObject(ret);
			buildNodes(ret, deferReferences);
			return ret;
		}
	}
}
