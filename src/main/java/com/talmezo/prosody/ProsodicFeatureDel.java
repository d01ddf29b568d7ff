/*
 * Wraps a native Del feature that combines two input features and is held through a jni handle,
 * with eval running natively. Its Descriptor reads one dimension per input (dimA and dimB, each
 * with 0 as the fallback) and a threshold, calls construct, applies the name only when one is
 * given, and then passes the object to setObject and buildNodes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class ProsodicFeatureDel extends ProsodicFeature
{
	protected ProsodicFeatureDel( long jni )
	{
		super( jni );
	}

	public native double[] eval( int dbg_cb_level, int dbg_pr_level, int dim );

	public static class Descriptor extends ProsodicFeature.Descriptor
	{
		public Descriptor( String name, Attributes attributes,
				Node children, Document doc )
		{
			super( name, attributes, children, doc );
		}

		public final Class getType( )
		{
			return ProsodicFeatureDel.class;
		}

		public Object buildObject( ProsodicFeature featureA,
								   ProsodicFeature featureB,
								   boolean child )
				throws Throwable
		{
			int dimA = getIntAttribute( "dimA", 0 );
			int dimB = getIntAttribute( "dimB", 0 );
			// Read with no fallback value; the float is widened to the double threshold that
			// construct takes.
			float floatValue = getFloatAttribute("threshold");

			String name = getAttribute( "name", false );


			ProsodicFeatureDel del =
					ProsodicFeatureDel.construct( featureA, featureB, dimA, dimB, floatValue);

			if( name != null )
			{
				del.setName( name );
			}

			if( child )
			{
				setObject( del );
			}

			buildNodes( del, child );

			return del;
		}
	}

	public static native ProsodicFeatureDel construct(
			ProsodicFeature featureA,
			ProsodicFeature featureB,
			int dimA, int dimB, double threshold );
}
