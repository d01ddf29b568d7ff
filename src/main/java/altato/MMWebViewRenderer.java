/*
 * Serves as the Java peer of a managed web-view renderer that extends a web-view renderer base
 * class. It overrides nothing, so calls reach the inherited Java methods and only construction
 * involves the managed side.
 */
package altato;

public class MMWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// No entries, so registration ties the class to its managed type without binding any
		// native method.
		__md_methods = 
			"";
		mono.android.Runtime.register ("mmMobile.Droid.MMWebViewRenderer, mmMobile.Droid", MMWebViewRenderer.class, __md_methods);
	}


	public MMWebViewRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		// The type string must list one managed type per element of the argument array, in the
		// same order, so the managed constructor with that shape is chosen.
		if (getClass () == MMWebViewRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMWebViewRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public MMWebViewRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == MMWebViewRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMWebViewRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public MMWebViewRenderer (android.content.Context p0)
	{
		super (p0);
		if (getClass () == MMWebViewRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMWebViewRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}

	/**
	 * Mirrors the managed side's references: each added object is held strongly here, and clearing
	 * keeps the list for reuse.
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
