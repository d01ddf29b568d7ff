/*
 * Wraps a native Norm feature built on one input feature and held through a jni handle. eval,
 * clear, update, the mean and isd vectors and the doVN flag are all native methods, so this state
 * lives on the native side. The Descriptor reads dimX, dimN and updateN with 0 as the fallback and
 * doVN with false, calls construct, applies the name only when one is given, and then calls
 * setObject for child elements before buildNodes.
 */
package com.talmezo.prosody;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class ProsodicFeatureNorm extends ProsodicFeature
{
	protected ProsodicFeatureNorm( long jni )
	{
		super( jni );
	}

	public native double[] eval( int dbg_cb_level, int dbg_pr_level, int dim );

	public native void clear( );

	/**
	 * The mean and isd vectors can be read and replaced as VectorFloat values after construction,
	 * and doVN can be changed later through setDoVN.
	 */
	public native VectorFloat getIsd( );

	public native VectorFloat getMean( );

	public native void setDoVN( boolean flag );

	public native void setIsd( VectorFloat vector );

	public native void setMean( VectorFloat vector );

	public native void update( );

	public static class Descriptor extends ProsodicFeature.Descriptor
	{
		public Descriptor( String name, Attributes attributes,
				Node children, Document doc )
		{
			super( name, attributes, children, doc );
		}

		public final Class getType( )
		{
			return ProsodicFeatureNorm.class;
		}

		public Object buildObject( ProsodicFeature feature, boolean child )
				throws Throwable
		{
			int dimX    = getIntAttribute( "dimX", 0 );
			int dimN    = getIntAttribute( "dimN", 0 );
			int updateN = getIntAttribute( "updateN", 0 );
			boolean doVN = getBooleanAttribute( "doVN", false );

			String  name    = getAttribute( "name", false );


			ProsodicFeatureNorm norm =
					ProsodicFeatureNorm.construct( feature, dimX, dimN, updateN, doVN );

			if( name != null )
			{
				norm.setName( name );
			}

			if( child )
			{
				setObject( norm );
			}

			buildNodes( norm, child );

			return norm;
		}
	}

	public static native ProsodicFeatureNorm construct(
			ProsodicFeature feature, int dimX, int dimN, int updateN, boolean doVN);
}
