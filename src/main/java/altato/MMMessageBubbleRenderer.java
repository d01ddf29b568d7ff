/*
 * Java peer for the managed type mmMobile.Droid.MMMessageBubbleRenderer, a view renderer that
 * registers no Java methods of its own, since its method string is empty. Its three constructors
 * call the matching superclass constructors and then activate the managed peer with the same
 * arguments.
 */
package altato;

public class MMMessageBubbleRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("mmMobile.Droid.MMMessageBubbleRenderer, mmMobile.Droid", MMMessageBubbleRenderer.class, __md_methods);
	}


	public MMMessageBubbleRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		// The signature string lists managed parameter types separated by colons, in the same
		// order as the argument array. Here Context, IAttributeSet and Int32 select the managed
		// three-argument constructor.
		if (getClass () == MMMessageBubbleRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMMessageBubbleRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public MMMessageBubbleRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == MMMessageBubbleRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMMessageBubbleRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public MMMessageBubbleRenderer (android.content.Context p0)
	{
		super (p0);
		if (getClass () == MMMessageBubbleRenderer.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMMessageBubbleRenderer, mmMobile.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}

	/**
	 * Same lazily created reference list as in MMInteractiveProtocolAdapter; adding and clearing
	 * behave the same way.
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
