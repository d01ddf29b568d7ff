/*
 * Wraps a native Merge feature built on an array of input features and held through a jni handle,
 * with eval running natively. Its Descriptor reads dimX with 0 as the fallback, passes the array
 * and dimX to construct as they are, applies the name only when one is given, and then calls
 * setObject and buildNodes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class ProsodicFeatureMerge extends ProsodicFeature
{
	protected ProsodicFeatureMerge( long jni )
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
			return ProsodicFeatureMerge.class;
		}

		public Object buildObject( ProsodicFeature features[], boolean child )
				throws Throwable
		{
			int dimX = getIntAttribute( "dimX", 0);

			String name = getAttribute( "name", false );


			ProsodicFeatureMerge merge =
					ProsodicFeatureMerge.construct( features, dimX);

			if( name != null )
			{
				merge.setName( name );
			}

			// setObject runs only when child is true, and always before buildNodes.
			if( child )
			{
				setObject( merge );
			}

			buildNodes( merge, child );

			return merge;
		}
	}

	public static native ProsodicFeatureMerge construct(
			ProsodicFeature[] features, int dimX );
}
