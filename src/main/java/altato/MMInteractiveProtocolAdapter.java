/*
 * Connects the interface MMInteractiveProtocol to a managed .NET implementation. Each interface
 * method is a public method that passes its arguments unchanged to a private native counterpart.
 * The static initializer registers all those natives with the Mono runtime against the managed
 * type mmMobile.Droid.MMInteractiveProtocolAdapter. Registration happens at class load, so it
 * comes before construction, and construction activates the managed peer before any interface
 * method can be called on the instance. No method returns a value. The only mutable state is the
 * reference list used by the garbage-collection bridge.
 */
package altato;

public class MMInteractiveProtocolAdapter
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.talmezo.mobile.MMInteractiveProtocol
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry has the form name:JNI signature:handler getter:managed
		// type, assembly. For example, the n_dictationResult signature
		// (Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V means three String parameters
		// and a void return. An entry's name and signature must match a private native method
		// below exactly, or that method is not bound by this registration. The final empty string
		// only closes the concatenation.
		__md_methods = 
			"n_audioRouteChangedTo:(Ljava/lang/String;)V:GetAudioRouteChangedTo_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_backgroundDisconnecting:()V:GetBackgroundDisconnectingHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_backgroundReconnected:()V:GetBackgroundReconnectedHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_backgroundReconnecting:()V:GetBackgroundReconnectingHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_canceledDownloadFor:(Ljava/lang/String;)V:GetCanceledDownloadFor_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_connectingToRecognizer:()V:GetConnectingToRecognizerHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_dictationResult:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetDictationResult_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_disconnectingFromRecognizer:()V:GetDisconnectingFromRecognizerHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_downloadingRecognizer:()V:GetDownloadingRecognizerHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_executedEditingCommand:(Lcom/talmezo/mobile/MMEditingCommand;Ljava/lang/String;)V:GetExecutedEditingCommand_Lcom_talmezo_mobile_MMEditingCommand_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_failedToLoadRecognizer:()V:GetFailedToLoadRecognizerHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_fallingBackToLocalRecognizer:()V:GetFallingBackToLocalRecognizerHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_fallingBackToLocalRecognizerUnavailable:()V:GetFallingBackToLocalRecognizerUnavailableHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_fallingBackToRemoteRecognizer:()V:GetFallingBackToRemoteRecognizerHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_interactiveResult:(Lcom/talmezo/mobile/MMResultObject;Ljava/lang/String;Ljava/lang/String;)V:GetInteractiveResult_Lcom_talmezo_mobile_MMResultObject_Ljava_lang_String_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_localRecognizerAvailable:()V:GetLocalRecognizerAvailableHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_lostRecognizerConnection:()V:GetLostRecognizerConnectionHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_networkDown:()V:GetNetworkDownHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_networkRestored:()V:GetNetworkRestoredHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_newSessionId:(Ljava/lang/String;)V:GetNewSessionId_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerActive:()V:GetRecognizerActiveHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerDone:()V:GetRecognizerDoneHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerDownloaded:()V:GetRecognizerDownloadedHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerReady:()V:GetRecognizerReadyHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recordingStarted:()V:GetRecordingStartedHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recordingStopped:()V:GetRecordingStoppedHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_remoteFailingOver:()V:GetRemoteFailingOverHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_remoteSessionCanceled:()V:GetRemoteSessionCanceledHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_selectDictationField:(Ljava/lang/String;)V:GetSelectDictationField_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_stopRecordingRequest:()V:GetStopRecordingRequestHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordCanceled:()V:GetWakeWordCanceledHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordConfirmed:()V:GetWakeWordConfirmedHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordLoaded:()V:GetWakeWordLoadedHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordPending:()V:GetWakeWordPendingHandler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordResult:(Lcom/talmezo/mobile/MMWakeWordResult;)V:GetWakeWordResult_Lcom_talmezo_mobile_MMWakeWordResult_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordResult:(Ljava/lang/String;)V:GetWakeWordResult_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMInteractiveProtocolInvoker, mmMobile.Droid.Core\n" +
			"";
		// Runs once when the class is loaded, before any instance exists. It binds the native
		// methods listed in __md_methods to the managed type named in the first argument. Calling
		// a native method that was never bound throws UnsatisfiedLinkError.
		mono.android.Runtime.register ("mmMobile.Droid.MMInteractiveProtocolAdapter, mmMobile.Droid", MMInteractiveProtocolAdapter.class, __md_methods);
	}


	public MMInteractiveProtocolAdapter ()
	{
		super ();
		// An empty signature string and an empty argument array select the managed parameterless
		// constructor. The class check means only an exact instance of this class is activated
		// here; an instance of a subclass skips this call.
		if (getClass () == MMInteractiveProtocolAdapter.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMInteractiveProtocolAdapter, mmMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Every public interface method in this class has this shape. It passes its arguments, in
	 * order, to the like-named n_ native method and returns nothing, so any behaviour lives in the
	 * registered managed handler.
	 */
	public void audioRouteChangedTo (java.lang.String p0)
	{
		n_audioRouteChangedTo (p0);
	}

	private native void n_audioRouteChangedTo (java.lang.String p0);


	public void backgroundDisconnecting ()
	{
		n_backgroundDisconnecting ();
	}

	private native void n_backgroundDisconnecting ();


	public void backgroundReconnected ()
	{
		n_backgroundReconnected ();
	}

	private native void n_backgroundReconnected ();


	public void backgroundReconnecting ()
	{
		n_backgroundReconnecting ();
	}

	private native void n_backgroundReconnecting ();


	public void canceledDownloadFor (java.lang.String p0)
	{
		n_canceledDownloadFor (p0);
	}

	private native void n_canceledDownloadFor (java.lang.String p0);


	public void connectingToRecognizer ()
	{
		n_connectingToRecognizer ();
	}

	private native void n_connectingToRecognizer ();


	/**
	 * The three Strings reach the native side in the same positions. Nothing here checks them, so
	 * null values are passed through as they are.
	 */
	public void dictationResult (java.lang.String p0, java.lang.String p1, java.lang.String p2)
	{
		n_dictationResult (p0, p1, p2);
	}

	private native void n_dictationResult (java.lang.String p0, java.lang.String p1, java.lang.String p2);


	public void disconnectingFromRecognizer ()
	{
		n_disconnectingFromRecognizer ();
	}

	private native void n_disconnectingFromRecognizer ();


	public void downloadingRecognizer ()
	{
		n_downloadingRecognizer ();
	}

	private native void n_downloadingRecognizer ();


	/**
	 * The MMEditingCommand object is passed by reference, matching the object type in its
	 * registration signature.
	 */
	public void executedEditingCommand (com.talmezo.mobile.MMEditingCommand p0, java.lang.String p1)
	{
		n_executedEditingCommand (p0, p1);
	}

	private native void n_executedEditingCommand (com.talmezo.mobile.MMEditingCommand p0, java.lang.String p1);


	public void failedToLoadRecognizer ()
	{
		n_failedToLoadRecognizer ();
	}

	private native void n_failedToLoadRecognizer ();


	public void fallingBackToLocalRecognizer ()
	{
		n_fallingBackToLocalRecognizer ();
	}

	private native void n_fallingBackToLocalRecognizer ();


	public void fallingBackToLocalRecognizerUnavailable ()
	{
		n_fallingBackToLocalRecognizerUnavailable ();
	}

	private native void n_fallingBackToLocalRecognizerUnavailable ();


	public void fallingBackToRemoteRecognizer ()
	{
		n_fallingBackToRemoteRecognizer ();
	}

	private native void n_fallingBackToRemoteRecognizer ();


	/**
	 * Same forwarding with an MMResultObject followed by two Strings, in the order the
	 * registration signature lists them.
	 */
	public void interactiveResult (com.talmezo.mobile.MMResultObject p0, java.lang.String p1, java.lang.String p2)
	{
		n_interactiveResult (p0, p1, p2);
	}

	private native void n_interactiveResult (com.talmezo.mobile.MMResultObject p0, java.lang.String p1, java.lang.String p2);


	public void localRecognizerAvailable ()
	{
		n_localRecognizerAvailable ();
	}

	private native void n_localRecognizerAvailable ();


	public void lostRecognizerConnection ()
	{
		n_lostRecognizerConnection ();
	}

	private native void n_lostRecognizerConnection ();


	public void networkDown ()
	{
		n_networkDown ();
	}

	private native void n_networkDown ();


	public void networkRestored ()
	{
		n_networkRestored ();
	}

	private native void n_networkRestored ();


	/**
	 * The String is passed as given; this class keeps no copy of it.
	 */
	public void newSessionId (java.lang.String p0)
	{
		n_newSessionId (p0);
	}

	private native void n_newSessionId (java.lang.String p0);


	public void recognizerActive ()
	{
		n_recognizerActive ();
	}

	private native void n_recognizerActive ();


	public void recognizerDone ()
	{
		n_recognizerDone ();
	}

	private native void n_recognizerDone ();


	public void recognizerDownloaded ()
	{
		n_recognizerDownloaded ();
	}

	private native void n_recognizerDownloaded ();


	public void recognizerReady ()
	{
		n_recognizerReady ();
	}

	private native void n_recognizerReady ();


	public void recordingStarted ()
	{
		n_recordingStarted ();
	}

	private native void n_recordingStarted ();


	public void recordingStopped ()
	{
		n_recordingStopped ();
	}

	private native void n_recordingStopped ();


	public void remoteFailingOver ()
	{
		n_remoteFailingOver ();
	}

	private native void n_remoteFailingOver ();


	public void remoteSessionCanceled ()
	{
		n_remoteSessionCanceled ();
	}

	private native void n_remoteSessionCanceled ();


	public void selectDictationField (java.lang.String p0)
	{
		n_selectDictationField (p0);
	}

	private native void n_selectDictationField (java.lang.String p0);


	public void stopRecordingRequest ()
	{
		n_stopRecordingRequest ();
	}

	private native void n_stopRecordingRequest ();


	public void wakeWordCanceled ()
	{
		n_wakeWordCanceled ();
	}

	private native void n_wakeWordCanceled ();


	public void wakeWordConfirmed ()
	{
		n_wakeWordConfirmed ();
	}

	private native void n_wakeWordConfirmed ();


	public void wakeWordLoaded ()
	{
		n_wakeWordLoaded ();
	}

	private native void n_wakeWordLoaded ();


	public void wakeWordPending ()
	{
		n_wakeWordPending ();
	}

	private native void n_wakeWordPending ();


	/**
	 * wakeWordResult is overloaded by parameter type. The two private natives share the name
	 * n_wakeWordResult and differ only in their JNI signatures, which is why __md_methods lists
	 * that name twice with different signatures and handler getters.
	 */
	public void wakeWordResult (com.talmezo.mobile.MMWakeWordResult p0)
	{
		n_wakeWordResult (p0);
	}

	private native void n_wakeWordResult (com.talmezo.mobile.MMWakeWordResult p0);


	/**
	 * The String overload. Java chooses between the two overloads at compile time from the
	 * argument's static type, so a bare null argument would be ambiguous without a cast.
	 */
	public void wakeWordResult (java.lang.String p0)
	{
		n_wakeWordResult (p0);
	}

	private native void n_wakeWordResult (java.lang.String p0);

	/**
	 * Holds strong Java references to objects added through monodroidAddReference, so the Java
	 * collector cannot reclaim them while they are in the list. It stays null until the first add.
	 */
	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily on first use and appends without checking for duplicates, so adding
	 * the same object twice keeps two entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps the list object for later adds. If nothing was ever added, the
	 * null check makes this a no-op. After clearing, the objects are reachable only through any
	 * other references to them.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
