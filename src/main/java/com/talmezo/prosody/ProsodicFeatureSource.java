/*
 * Wraps a native prosodic source node held by its handle; eval runs natively and returns a double
 * array. The Descriptor builds one from an XML element: it reads the values attribute as floats,
 * widens each to double for the native construct, sets the optional name and, for a child, records
 * the result with setObject.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * The source of a prosodic feature graph: a contour of one dimension, one value per frame, given
 * by the caller or by the values attribute.
 */
public class ProsodicFeatureSource extends ProsodicFeature
{
	protected ProsodicFeatureSource( long jni )
	{
		super( jni );
	}

	public native double[] eval( int dbg_cb_level, int dbg_pr_level, int dim );

	public static class Descriptor extends ProsodicFeature.Descriptor
	{
		public Descriptor( String name, Attributes attributes, Node parent, Document doc )
		{
			super( name, attributes, parent, doc );
		}

		public final Class getType( )
		{
			return ProsodicFeatureSource.class;
		}

		public Object buildObject( boolean child )
				throws Throwable
		{
			// The flag is true here and false for name below, where a missing attribute comes back
			// null and is checked.
			float[] values = getFloatArrayAttribute( "values", true );
			double[] contour = new double[values.length];

			for( int i = 0; i < values.length; i++ )
			{
				contour[i] = values[i];
			}

			ProsodicFeatureSource source = ProsodicFeatureSource.construct( contour );
			String name = getAttribute( "name", false );

			if( name != null )
			{
				source.setName( name );
			}
			// Only a child build stores the source on the descriptor; either way the new source is
			// returned.
			if( child )
			{
				setObject( source );
			}
			return source;
		}
	}

	public static native ProsodicFeatureSource construct( double[] contour );
}
