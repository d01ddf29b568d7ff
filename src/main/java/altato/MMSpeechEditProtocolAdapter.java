/*
 * Acts as a Java implementation of a speech-editing callback interface whose every callback is
 * forwarded, unchanged, to a managed .NET object through JNI native methods. The static
 * initializer registers the class with the Mono runtime, binding each private native method to a
 * managed handler. The constructor creates the matching managed peer, and each public method hands
 * its arguments to its native twin. The reference list lets the managed side keep Java objects
 * reachable from this instance.
 */
package altato;

public class MMSpeechEditProtocolAdapter
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.talmezo.mobile.MMSpeechEditProtocol
{
	/**
	 * Holds newline-separated entries of the form "native name:JNI signature:handler
	 * getter:managed type, assembly", and registration binds each listed native method from them;
	 * a native method without an entry has nothing bound and throws UnsatisfiedLinkError when
	 * called.
	 */
	public static final String __md_methods;
	static {
		// Every entry ends in "\n" and the final empty string only closes the concatenation; in
		// "(Lcom/.../MMEditingCommand;Ljava/lang/String;)V", for example, the signature means two
		// object arguments and a void return, and the two n_wakeWordResult entries share a name
		// but differ only in that signature.
		__md_methods = 
			"n_audioRouteChangedTo:(Ljava/lang/String;)V:GetAudioRouteChangedTo_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_backgroundDisconnecting:()V:GetBackgroundDisconnectingHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_backgroundReconnected:()V:GetBackgroundReconnectedHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_backgroundReconnecting:()V:GetBackgroundReconnectingHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_canceledDownloadFor:(Ljava/lang/String;)V:GetCanceledDownloadFor_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_downloadingRecognizer:()V:GetDownloadingRecognizerHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_executedEditingCommand:(Lcom/talmezo/mobile/MMEditingCommand;Ljava/lang/String;)V:GetExecutedEditingCommand_Lcom_talmezo_mobile_MMEditingCommand_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_failedToLoadRecognizer:()V:GetFailedToLoadRecognizerHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_fallingBackToLocalRecognizer:()V:GetFallingBackToLocalRecognizerHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_fallingBackToLocalRecognizerUnavailable:()V:GetFallingBackToLocalRecognizerUnavailableHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_fallingBackToRemoteRecognizer:()V:GetFallingBackToRemoteRecognizerHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_grammarResult:(Lcom/talmezo/mobile/MMResultObject;Ljava/lang/String;Ljava/lang/String;)V:GetGrammarResult_Lcom_talmezo_mobile_MMResultObject_Ljava_lang_String_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_localRecognizerAvailable:()V:GetLocalRecognizerAvailableHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_lostRecognizerConnection:()V:GetLostRecognizerConnectionHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_networkDown:()V:GetNetworkDownHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_networkRestored:()V:GetNetworkRestoredHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_newSessionId:(Ljava/lang/String;)V:GetNewSessionId_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerActive:()V:GetRecognizerActiveHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerDone:()V:GetRecognizerDoneHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerDownloaded:()V:GetRecognizerDownloadedHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recognizerReady:()V:GetRecognizerReadyHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recordingStarted:()V:GetRecordingStartedHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_recordingStopped:()V:GetRecordingStoppedHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_remoteFailingOver:()V:GetRemoteFailingOverHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_remoteSessionCanceled:()V:GetRemoteSessionCanceledHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_selectDictationField:(Ljava/lang/String;)V:GetSelectDictationField_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordCanceled:()V:GetWakeWordCanceledHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordConfirmed:()V:GetWakeWordConfirmedHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordLoaded:()V:GetWakeWordLoadedHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordPending:()V:GetWakeWordPendingHandler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordResult:(Lcom/talmezo/mobile/MMWakeWordResult;)V:GetWakeWordResult_Lcom_talmezo_mobile_MMWakeWordResult_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"n_wakeWordResult:(Ljava/lang/String;)V:GetWakeWordResult_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMSpeechEditProtocolInvoker, mmMobile.Droid.Core\n" +
			"";
		// Runs once when the class is initialized, before any instance exists, so the natives are
		// bound before the first callback can arrive; the first argument names the managed type
		// and its assembly.
		mono.android.Runtime.register ("mmMobile.Droid.MMSpeechEditProtocolAdapter, mmMobile.Droid", MMSpeechEditProtocolAdapter.class, __md_methods);
	}


	public MMSpeechEditProtocolAdapter ()
	{
		super ();
		// Only the exact class activates here, because a subclass constructor performs its own
		// activation, so this check keeps a single managed peer per instance; the empty signature
		// string and empty argument array select the managed parameterless constructor.
		if (getClass () == MMSpeechEditProtocolAdapter.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMSpeechEditProtocolAdapter, mmMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Each callback below follows this pattern: the public interface method calls its private
	 * native counterpart with the same arguments, and nulls pass through unchecked, leaving any
	 * handling to the managed handler.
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


	public void downloadingRecognizer ()
	{
		n_downloadingRecognizer ();
	}

	private native void n_downloadingRecognizer ();


	/**
	 * Both arguments go across in their declared order, which has to match the JNI signature
	 * registered for n_executedEditingCommand.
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
	 * Three arguments pass through, a result object followed by two strings, matching the
	 * registered signature.
	 */
	public void grammarResult (com.talmezo.mobile.MMResultObject p0, java.lang.String p1, java.lang.String p2)
	{
		n_grammarResult (p0, p1, p2);
	}

	private native void n_grammarResult (com.talmezo.mobile.MMResultObject p0, java.lang.String p1, java.lang.String p2);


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
	 * This overload and the String overload that follows each reach their own native method,
	 * because the two registry entries differ by parameter type.
	 */
	public void wakeWordResult (com.talmezo.mobile.MMWakeWordResult p0)
	{
		n_wakeWordResult (p0);
	}

	private native void n_wakeWordResult (com.talmezo.mobile.MMWakeWordResult p0);


	public void wakeWordResult (java.lang.String p0)
	{
		n_wakeWordResult (p0);
	}

	private native void n_wakeWordResult (java.lang.String p0);

	/**
	 * Created on first use, so it stays null until the managed side adds a reference; each object
	 * placed here stays strongly reachable from this instance until it is cleared.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are not filtered, so adding the same object twice stores two entries.
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, and does nothing when no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
