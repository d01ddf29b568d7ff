/*
 * Serves as the Java peer of a managed toolbar view renderer built on a view-renderer base class.
 * Its empty method table overrides no Java method, so its role is construction and reference
 * holding.
 */
package altato;

public class MMToolbarRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The empty table means registration binds no native methods for this class.
		__md_methods = 
			"";
		mono.android.Runtime.register ("mmMobile.Droid.MMToolbarRenderer, mmMobile.Droid", MMToolbarRenderer.class, __md_methods);
	}


	public MMToolbarRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		// Each constructor mirrors an Android view constructor, and the colon-separated string
		// lists the managed parameter types in argument order, so for the three-argument form it
		// lists context, attribute set and Int32.
		if (getClass () == MMToolbarRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMToolbarRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public MMToolbarRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == MMToolbarRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMToolbarRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public MMToolbarRenderer (android.content.Context p0)
	{
		super (p0);
		if (getClass () == MMToolbarRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMToolbarRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}

	/**
	 * Added objects stay reachable from this renderer until cleared, and clearing before any
	 * addition does nothing.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
