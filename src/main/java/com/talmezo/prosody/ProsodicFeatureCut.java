/*
 * Wraps a native Cut feature built on one input feature and held through a jni handle, with eval
 * running natively. Its Descriptor reads dimX, fromX and toX, calls the native construct with
 * them, applies the name only when one is given, and then passes the object to setObject and
 * buildNodes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class ProsodicFeatureCut extends ProsodicFeature
{
	protected ProsodicFeatureCut( long jni )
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
			return ProsodicFeatureCut.class;
		}

		public Object buildObject( ProsodicFeature feature, boolean child )
				throws Throwable
		{
			// All three are read with the one-argument form and no fallback value, unlike the
			// dimension reads in the sibling descriptors.
			int dimX = getIntAttribute( "dimX" );
			int fromX = getIntAttribute( "fromX" );
			int toX = getIntAttribute( "toX" );

			String name = getAttribute( "name", false );


			ProsodicFeatureCut cut =
					ProsodicFeatureCut.construct( feature, dimX, fromX, toX );

			if( name != null )
			{
				cut.setName( name );
			}

			if( child )
			{
				setObject( cut );
			}

			buildNodes( cut, child );

			return cut;
		}
	}

	public static native ProsodicFeatureCut construct(
			ProsodicFeature feature, int dimX, int fromX, int toX);
}
