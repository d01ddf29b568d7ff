/*
 * Extends an entry renderer so that a managed .NET subclass stands behind it. Registration uses an
 * empty method table, so no Java method calls into managed code, and each constructor activates
 * the matching managed peer.
 */
package altato;


public class MMEntryRenderer
	extends crc643f46942d9dd1fff9.EntryRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("mmMobile.Droid.MMEntryRenderer, mmMobile.Droid", MMEntryRenderer.class, __md_methods);
	}


	public MMEntryRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == MMEntryRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEntryRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public MMEntryRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		// Only a direct instance activates. The two-argument form drops Int32 from the signature
		// string, so the string and the argument array stay equal in count and order.
		if (getClass () == MMEntryRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEntryRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public MMEntryRenderer (android.content.Context p0)
	{
		super (p0);
		if (getClass () == MMEntryRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEntryRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Does nothing if no reference was ever added; otherwise it empties the list but keeps it
		// for later adds.
		if (refList != null)
			refList.clear ();
	}
}
