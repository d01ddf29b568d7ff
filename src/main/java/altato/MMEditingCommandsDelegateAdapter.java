/*
 * Implements an editing-command delegate interface in Java by passing every call across to a
 * managed peer object running on the Mono runtime. A static initializer builds a table that maps
 * each private native method to a handler and registers it with mono.android.Runtime when the
 * class loads. The constructor then activates the managed counterpart. After that, each public
 * interface method simply forwards its arguments to its matching native method. A small reference
 * list, reached through the IGCUserPeer methods, keeps chosen Java objects reachable for as long
 * as this adapter is.
 */
package altato;

public class MMEditingCommandsDelegateAdapter
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.talmezo.mobile.MMEditingCommandsDelegate
{
	/**
	 * Registration table passed to Runtime.register; the registration call links each private
	 * native method named in it to a managed handler.
	 */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry has colon-separated parts: the native method name, its JNI
		// signature, the managed handler getter, and the managed invoker type with its assembly.
		// For example, "n_deleteNextWords:(I)V" declares one int argument and a void return, which
		// matches the Java declaration of n_deleteNextWords(int). If a name or signature here
		// disagrees with a native declaration below, calling that method cannot reach its handler.
		__md_methods = 
			"n_copySelection:()V:GetCopySelectionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Dro" +
			"id.Core\n" +
			"n_cutSelection:()V:GetCutSelectionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.C" +
			"ore\n" +
			"n_deleteCurrentParagraph:()V:GetDeleteCurrentParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker" +
			", mmMobile.Droid.Core\n" +
			"n_deleteCurrentSentence:()V:GetDeleteCurrentSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker," +
			" mmMobile.Droid.Core\n" +
			"n_deleteNextParagraph:()V:GetDeleteNextParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmM" +
			"obile.Droid.Core\n" +
			"n_deleteNextSentence:()V:GetDeleteNextSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMob" +
			"ile.Droid.Core\n" +
			"n_deleteNextWords:(I)V:GetDeleteNextWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile." +
			"Droid.Core\n" +
			"n_deletePreviousParagraph:()V:GetDeletePreviousParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvo" +
			"ker, mmMobile.Droid.Core\n" +
			"n_deletePreviousSentence:()V:GetDeletePreviousSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoke" +
			"r, mmMobile.Droid.Core\n" +
			"n_deletePreviousWords:(I)V:GetDeletePreviousWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, " +
			"mmMobile.Droid.Core\n" +
			"n_deleteSelection:()V:GetDeleteSelectionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Dr" +
			"oid.Core\n" +
			"n_deselect:()V:GetDeselectHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_lowercaseNextWords:(I)V:GetLowercaseNextWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, m" +
			"mMobile.Droid.Core\n" +
			"n_lowercasePreviousWords:(I)V:GetLowercasePreviousWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateIn" +
			"voker, mmMobile.Droid.Core\n" +
			"n_lowercaseSelection:()V:GetLowercaseSelectionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMob" +
			"ile.Droid.Core\n" +
			"n_moveCaretToBeginOfDocument:()V:GetMoveCaretToBeginOfDocumentHandler:mmMobile.Droid.Core.IMMEditingCommandsDelega" +
			"teInvoker, mmMobile.Droid.Core\n" +
			"n_moveCaretToBeginOfParagraph:()V:GetMoveCaretToBeginOfParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDele" +
			"gateInvoker, mmMobile.Droid.Core\n" +
			"n_moveCaretToBeginOfSentence:()V:GetMoveCaretToBeginOfSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelega" +
			"teInvoker, mmMobile.Droid.Core\n" +
			"n_moveCaretToBeginOfText:(Ljava/lang/String;)V:GetMoveCaretToBeginOfText_Ljava_lang_String_Handler:mmMobile.Droid." +
			"Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_moveCaretToEndOfDocument:()V:GetMoveCaretToEndOfDocumentHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateIn" +
			"voker, mmMobile.Droid.Core\n" +
			"n_moveCaretToEndOfParagraph:()V:GetMoveCaretToEndOfParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegate" +
			"Invoker, mmMobile.Droid.Core\n" +
			"n_moveCaretToEndOfSentence:()V:GetMoveCaretToEndOfSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateIn" +
			"voker, mmMobile.Droid.Core\n" +
			"n_moveCaretToEndOfText:(Ljava/lang/String;)V:GetMoveCaretToEndOfText_Ljava_lang_String_Handler:mmMobile.Droid.Core." +
			"IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_nextField:()V:GetNextFieldHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_pasteSelection:()V:GetPasteSelectionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droi" +
			"d.Core\n" +
			"n_previousField:()V:GetPreviousFieldHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid." +
			"Core\n" +
			"n_scrollDown:()V:GetScrollDownHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_scrollSelectionToVisible:()V:GetScrollSelectionToVisibleHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateIn" +
			"voker, mmMobile.Droid.Core\n" +
			"n_scrollUp:()V:GetScrollUpHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_selectAll:()V:GetSelectAllHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_selectCurrentParagraph:()V:GetSelectCurrentParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoke" +
			"r, mmMobile.Droid.Core\n" +
			"n_selectCurrentSentence:()V:GetSelectCurrentSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker," +
			" mmMobile.Droid.Core\n" +
			"n_selectNext:()V:GetSelectNextHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_selectNextParagraph:()V:GetSelectNextParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmM" +
			"obile.Droid.Core\n" +
			"n_selectNextSentence:()V:GetSelectNextSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMob" +
			"ile.Droid.Core\n" +
			"n_selectNextWords:(I)V:GetSelectNextWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile." +
			"Droid.Core\n" +
			"n_selectPrev:()V:GetSelectPrevHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_selectPreviousParagraph:()V:GetSelectPreviousParagraphHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvo" +
			"ker, mmMobile.Droid.Core\n" +
			"n_selectPreviousSentence:()V:GetSelectPreviousSentenceHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoke" +
			"r, mmMobile.Droid.Core\n" +
			"n_selectPreviousWords:(I)V:GetSelectPreviousWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, " +
			"mmMobile.Droid.Core\n" +
			"n_selectText:(Ljava/lang/String;)V:GetSelectText_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMEditingCommands" +
			"DelegateInvoker, mmMobile.Droid.Core\n" +
			"n_toggleCase:()V:GetToggleCaseHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droid.Core\n" +
			"n_undoLastAction:()V:GetUndoLastActionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMobile.Droi" +
			"d.Core\n" +
			"n_uppercaseNextWords:(I)V:GetUppercaseNextWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, m" +
			"mMobile.Droid.Core\n" +
			"n_uppercasePreviousWords:(I)V:GetUppercasePreviousWords_IHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateIn" +
			"voker, mmMobile.Droid.Core\n" +
			"n_uppercaseSelection:()V:GetUppercaseSelectionHandler:mmMobile.Droid.Core.IMMEditingCommandsDelegateInvoker, mmMob" +
			"ile.Droid.Core\n" +
			"";
		// Runs once, when the class is initialized. Java initializes a class before any instance
		// method or constructor runs, so every native method is bound before it can be called. The
		// first argument names the managed type and assembly that supply the implementations.
		mono.android.Runtime.register ("mmMobile.Droid.MMEditingCommandsDelegateAdapter, mmMobile.Droid", MMEditingCommandsDelegateAdapter.class, __md_methods);
	}


	/**
	 * Needs no arguments because the managed peer receives an empty argument array during
	 * activation.
	 */
	public MMEditingCommandsDelegateAdapter ()
	{
		// The Object superclass is constructed before the managed peer is activated with this
		// object.
		super ();
		// Activation happens only when the runtime class is exactly this one. For a subclass the
		// condition is false, so this constructor does not activate anything on the subclass's
		// behalf.
		if (getClass () == MMEditingCommandsDelegateAdapter.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMEditingCommandsDelegateAdapter, mmMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Has no logic on the Java side: whatever the managed handler does, including throwing,
	 * happens inside the native call. The other forwarding methods below follow the same pattern.
	 */
	public void copySelection ()
	{
		n_copySelection ();
	}

	/**
	 * Has no Java body. It is bound at class initialization through its entry in __md_methods, and
	 * both its name and its ()V signature must match that entry.
	 */
	private native void n_copySelection ();


	public void cutSelection ()
	{
		n_cutSelection ();
	}

	private native void n_cutSelection ();


	public void deleteCurrentParagraph ()
	{
		n_deleteCurrentParagraph ();
	}

	private native void n_deleteCurrentParagraph ();


	public void deleteCurrentSentence ()
	{
		n_deleteCurrentSentence ();
	}

	private native void n_deleteCurrentSentence ();


	public void deleteNextParagraph ()
	{
		n_deleteNextParagraph ();
	}

	private native void n_deleteNextParagraph ();


	public void deleteNextSentence ()
	{
		n_deleteNextSentence ();
	}

	private native void n_deleteNextSentence ();


	/**
	 * The count is forwarded unchanged. Zero, negative or very large values are not checked here,
	 * so any limits are enforced only by the managed handler.
	 */
	public void deleteNextWords (int count)
	{
		n_deleteNextWords (count);
	}

	/**
	 * Bound to the "(I)V" entry, so this method must keep exactly one int parameter.
	 */
	private native void n_deleteNextWords (int count);


	public void deletePreviousParagraph ()
	{
		n_deletePreviousParagraph ();
	}

	private native void n_deletePreviousParagraph ();


	public void deletePreviousSentence ()
	{
		n_deletePreviousSentence ();
	}

	private native void n_deletePreviousSentence ();


	/**
	 * Like deleteNextWords, it passes the count through without a range check.
	 */
	public void deletePreviousWords (int count)
	{
		n_deletePreviousWords (count);
	}

	private native void n_deletePreviousWords (int count);


	public void deleteSelection ()
	{
		n_deleteSelection ();
	}

	private native void n_deleteSelection ();


	public void deselect ()
	{
		n_deselect ();
	}

	private native void n_deselect ();


	/**
	 * Passes the count straight to the native lowercaseNextWords handler.
	 */
	public void lowercaseNextWords (int count)
	{
		n_lowercaseNextWords (count);
	}

	private native void n_lowercaseNextWords (int count);


	public void lowercasePreviousWords (int count)
	{
		n_lowercasePreviousWords (count);
	}

	private native void n_lowercasePreviousWords (int count);


	public void lowercaseSelection ()
	{
		n_lowercaseSelection ();
	}

	private native void n_lowercaseSelection ();


	public void moveCaretToBeginOfDocument ()
	{
		n_moveCaretToBeginOfDocument ();
	}

	private native void n_moveCaretToBeginOfDocument ();


	public void moveCaretToBeginOfParagraph ()
	{
		n_moveCaretToBeginOfParagraph ();
	}

	private native void n_moveCaretToBeginOfParagraph ();


	public void moveCaretToBeginOfSentence ()
	{
		n_moveCaretToBeginOfSentence ();
	}

	private native void n_moveCaretToBeginOfSentence ();


	/**
	 * The String, which may be null, is passed across as the single argument of an
	 * (Ljava/lang/String;)V signature, and no check is made here.
	 */
	public void moveCaretToBeginOfText (java.lang.String text)
	{
		n_moveCaretToBeginOfText (text);
	}

	private native void n_moveCaretToBeginOfText (java.lang.String text);


	public void moveCaretToEndOfDocument ()
	{
		n_moveCaretToEndOfDocument ();
	}

	private native void n_moveCaretToEndOfDocument ();


	public void moveCaretToEndOfParagraph ()
	{
		n_moveCaretToEndOfParagraph ();
	}

	private native void n_moveCaretToEndOfParagraph ();


	public void moveCaretToEndOfSentence ()
	{
		n_moveCaretToEndOfSentence ();
	}

	private native void n_moveCaretToEndOfSentence ();


	/**
	 * Mirrors moveCaretToBeginOfText, so the String reaches the managed handler unchanged.
	 */
	public void moveCaretToEndOfText (java.lang.String text)
	{
		n_moveCaretToEndOfText (text);
	}

	private native void n_moveCaretToEndOfText (java.lang.String text);


	public void nextField ()
	{
		n_nextField ();
	}

	private native void n_nextField ();


	public void pasteSelection ()
	{
		n_pasteSelection ();
	}

	private native void n_pasteSelection ();


	public void previousField ()
	{
		n_previousField ();
	}

	private native void n_previousField ();


	public void scrollDown ()
	{
		n_scrollDown ();
	}

	private native void n_scrollDown ();


	public void scrollSelectionToVisible ()
	{
		n_scrollSelectionToVisible ();
	}

	private native void n_scrollSelectionToVisible ();


	public void scrollUp ()
	{
		n_scrollUp ();
	}

	private native void n_scrollUp ();


	public void selectAll ()
	{
		n_selectAll ();
	}

	private native void n_selectAll ();


	public void selectCurrentParagraph ()
	{
		n_selectCurrentParagraph ();
	}

	private native void n_selectCurrentParagraph ();


	public void selectCurrentSentence ()
	{
		n_selectCurrentSentence ();
	}

	private native void n_selectCurrentSentence ();


	public void selectNext ()
	{
		n_selectNext ();
	}

	private native void n_selectNext ();


	public void selectNextParagraph ()
	{
		n_selectNextParagraph ();
	}

	private native void n_selectNextParagraph ();


	public void selectNextSentence ()
	{
		n_selectNextSentence ();
	}

	private native void n_selectNextSentence ();


	/**
	 * Passes the word count to the native side without validating it.
	 */
	public void selectNextWords (int count)
	{
		n_selectNextWords (count);
	}

	private native void n_selectNextWords (int count);


	public void selectPrev ()
	{
		n_selectPrev ();
	}

	private native void n_selectPrev ();


	public void selectPreviousParagraph ()
	{
		n_selectPreviousParagraph ();
	}

	private native void n_selectPreviousParagraph ();


	public void selectPreviousSentence ()
	{
		n_selectPreviousSentence ();
	}

	private native void n_selectPreviousSentence ();


	public void selectPreviousWords (int count)
	{
		n_selectPreviousWords (count);
	}

	private native void n_selectPreviousWords (int count);


	/**
	 * The String goes to the managed handler as is, with no empty or null check on the Java side.
	 */
	public void selectText (java.lang.String text)
	{
		n_selectText (text);
	}

	private native void n_selectText (java.lang.String text);


	public void toggleCase ()
	{
		n_toggleCase ();
	}

	private native void n_toggleCase ();


	/**
	 * Forwards with no arguments, so any undo state lives entirely on the managed side.
	 */
	public void undoLastAction ()
	{
		n_undoLastAction ();
	}

	private native void n_undoLastAction ();


	/**
	 * Passes the count through, like the other word-count methods.
	 */
	public void uppercaseNextWords (int count)
	{
		n_uppercaseNextWords (count);
	}

	private native void n_uppercaseNextWords (int count);


	public void uppercasePreviousWords (int count)
	{
		n_uppercasePreviousWords (count);
	}

	private native void n_uppercasePreviousWords (int count);


	public void uppercaseSelection ()
	{
		n_uppercaseSelection ();
	}

	private native void n_uppercaseSelection ();

	/**
	 * Stays null until the first monodroidAddReference call. Objects held in it stay strongly
	 * reachable for as long as this adapter is, which keeps the Java garbage collector from
	 * reclaiming them. It is a raw, unsynchronized list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily, then appends. The same object added twice is stored twice, and a
	 * single clear removes both copies. Concurrent calls are not coordinated, because neither the
	 * null check nor ArrayList.add is synchronized.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The lazy check means an adapter that never receives a reference never allocates a list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops every held reference at once, so those objects can be collected again unless something
	 * else still refers to them. The list itself is kept for later additions.
	 */
	public void monodroidClearReferences ()
	{
		// If nothing was ever added, refList is still null and the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
