/*
 * Wraps a native Delta feature built on one input feature and held through a jni handle, with eval
 * running natively. Its Descriptor reads dimX with 0 as the fallback, calls the native construct,
 * applies the name only when one is given, and then passes the object to setObject and buildNodes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class ProsodicFeatureDelta extends ProsodicFeature
{
	protected ProsodicFeatureDelta( long jni )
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
			return ProsodicFeatureDelta.class;
		}

		public Object buildObject( ProsodicFeature feature, boolean child )
				throws Throwable
		{
			int dimX = getIntAttribute( "dimX", 0 );

			String name = getAttribute( "name", false );


			ProsodicFeatureDelta delta =
					ProsodicFeatureDelta.construct( feature, dimX );

			if( name != null )
			{
				delta.setName( name );
			}

			// setObject runs only when child is true, and always before buildNodes.
			if( child )
			{
				setObject( delta );
			}

			buildNodes( delta, child );

			return delta;
		}
	}

	public static native ProsodicFeatureDelta construct(
			ProsodicFeature feature, int dimX );
}
