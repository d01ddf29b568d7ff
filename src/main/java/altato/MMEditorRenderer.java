/*
 * Extends an editor renderer so that a managed .NET subclass stands behind it. Class
 * initialization registers it with an empty method table, since no Java methods are routed to
 * managed code, and each constructor binds the new instance to its managed peer.
 */
package altato;


public class MMEditorRenderer
	extends crc643f46942d9dd1fff9.EditorRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("mmMobile.Droid.MMEditorRenderer, mmMobile.Droid", MMEditorRenderer.class, __md_methods);
	}


	public MMEditorRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		// Activation runs only for the exact class. The signature string lists the managed
		// parameter types in the same order as the argument array: Context, IAttributeSet and
		// Int32 for p0, p1 and p2.
		if (getClass () == MMEditorRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEditorRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public MMEditorRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == MMEditorRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEditorRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public MMEditorRenderer (android.content.Context p0)
	{
		super (p0);
		if (getClass () == MMEditorRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEditorRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}

	private java.util.ArrayList refList;
	/**
	 * Keeps added objects reachable until monodroidClearReferences empties the list, which is
	 * created lazily on first use.
	 */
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
