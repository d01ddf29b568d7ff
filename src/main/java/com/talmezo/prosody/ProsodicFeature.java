package com.talmezo.prosody;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * A node of a prosodic feature graph: a sequence of frames of one or more dimensions, computed by
 * the engine from the node's inputs.
 */
public abstract class ProsodicFeature extends RefObject
{
	/**
	 * jni is the native handle, handed to RefObject.
	 */
	protected ProsodicFeature( long jni )
	{
		super( jni );
	}

	public native void setName( String name );

	/**
	 * The values of output dimension dim over the frames; the two levels set the engine's debug
	 * output.
	 */
	public abstract double[] eval( int dbg_cb_level, int dbg_pr_level, int dim );

	/**
	 * Each subclass's Descriptor builds its own feature type from XML.
	 */
	public static abstract class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
	{
		public Descriptor( String name, Attributes attributes, Node parent, Document doc )
		{
			super( name, attributes, parent, doc );
		}
	}
}
