/*
 * Wraps a native LpFilter feature built on one input feature and held through a jni handle, with
 * eval running natively. Its Descriptor reads dimX and sizeN, each with 0 as the fallback, calls
 * the native construct, applies the name only when one is given, and then passes the object to
 * setObject and buildNodes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class ProsodicFeatureLpFilter extends ProsodicFeature
{
	protected ProsodicFeatureLpFilter( long jni )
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
			return ProsodicFeatureLpFilter.class;
		}

		public Object buildObject( ProsodicFeature feature, boolean child )
				throws Throwable
		{
			int dimX = getIntAttribute( "dimX", 0 );
			int sizeN   = getIntAttribute( "sizeN", 0 );

			String name = getAttribute( "name", false );


			ProsodicFeatureLpFilter lp =
					ProsodicFeatureLpFilter.construct( feature, dimX, sizeN );

			if( name != null )
			{
				lp.setName( name );
			}

			// setObject runs only when child is true, and always before buildNodes.
			if( child )
			{
				setObject( lp );
			}

			buildNodes( lp, child );

			return lp;
		}
	}

	public static native ProsodicFeatureLpFilter construct(
			ProsodicFeature feature, int dimX, int sizeN );
}
