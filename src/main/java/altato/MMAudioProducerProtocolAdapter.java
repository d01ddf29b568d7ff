/*
 * Bridges a Java audio-listener interface to a managed .NET implementation through the Mono for
 * Android runtime. Class initialization registers this class with the runtime, together with a
 * table of native methods. The constructor then binds each new instance to its managed peer. Every
 * listener callback passes its single string argument unchanged to a matching private native
 * method, whose body comes from the managed side. The reference list lets the runtime tie Java
 * objects to this instance and release them later.
 */
package altato;


public class MMAudioProducerProtocolAdapter
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.talmezo.mobile.MMAudioProducerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry has four colon-separated fields: the native method name,
		// its JNI signature, the name of the managed handler getter that supplies the body, and
		// the managed invoker type with its assembly. For example, the first entry binds
		// n_audioListenerAddDiagnosticAudioStream with signature (Ljava/lang/String;)V, meaning
		// one String in and void out. Adding a listener method needs both a new entry here and a
		// matching native declaration below. The trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_audioListenerAddDiagnosticAudioStream:(Ljava/lang/String;)V:GetAudioListenerAddDiagnosticAudioStream_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerAudioAlert:(Ljava/lang/String;)V:GetAudioListenerAudioAlert_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerAudioAvailableFromUnselectedMicrophone:(Ljava/lang/String;)V:GetAudioListenerAudioAvailableFromUnselectedMicrophone_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerAudioDeviceChannelChange:(Ljava/lang/String;)V:GetAudioListenerAudioDeviceChannelChange_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerAudioLevel:(Ljava/lang/String;)V:GetAudioListenerAudioLevel_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerDeviceStateChanged:(Ljava/lang/String;)V:GetAudioListenerDeviceStateChanged_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerSilenceDetected:(Ljava/lang/String;)V:GetAudioListenerSilenceDetected_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerSpeechDetected:(Ljava/lang/String;)V:GetAudioListenerSpeechDetected_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_audioListenerSpeechEnded:(Ljava/lang/String;)V:GetAudioListenerSpeechEnded_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_cancelAudioProcessing:(Ljava/lang/String;)V:GetCancelAudioProcessing_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_connectedDeviceListRequest:(Ljava/lang/String;)V:GetConnectedDeviceListRequest_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_connectedDeviceVuDataRequest:(Ljava/lang/String;)V:GetConnectedDeviceVuDataRequest_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_customMessageReceived:(Ljava/lang/String;)V:GetCustomMessageReceived_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_localVadLoadStateChange:(Ljava/lang/String;)V:GetLocalVadLoadStateChange_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_ntpStatusChange:(Ljava/lang/String;)V:GetNtpStatusChange_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_recordingDeviceSelectionRequest:(Ljava/lang/String;)V:GetRecordingDeviceSelectionRequest_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_registerAudioConsumer:(Ljava/lang/String;)V:GetRegisterAudioConsumer_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_responseToConfigurationRequest:(Ljava/lang/String;)V:GetResponseToConfigurationRequest_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_responseToRecordingTriggersRequest:(Ljava/lang/String;)V:GetResponseToRecordingTriggersRequest_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_startRecordingRequestNotification:(Ljava/lang/String;)V:GetStartRecordingRequestNotification_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_stopRecordingRequestNotification:(Ljava/lang/String;)V:GetStopRecordingRequestNotification_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_tagAudioAsForegroundSpeechRequestNotification:(Ljava/lang/String;)V:GetTagAudioAsForegroundSpeechRequestNotification_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_unregisterAudioConsumer:(Ljava/lang/String;)V:GetUnregisterAudioConsumer_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"n_updateRecognizerInfo:(Ljava/lang/String;)V:GetUpdateRecognizerInfo_Ljava_lang_String_Handler:mmMobile.Droid.Core.IMMAudioProducerListenerInvoker, mmMobile.Droid.Core\n" +
			"";
		// Hands the class, its managed type name and the method table to the runtime, which binds
		// the native declarations listed above. This runs once, during class initialization, so it
		// finishes before any constructor or native call.
		mono.android.Runtime.register ("mmMobile.Droid.MMAudioProducerProtocolAdapter, mmMobile.Droid", MMAudioProducerProtocolAdapter.class, __md_methods);
	}


	public MMAudioProducerProtocolAdapter ()
	{
		super ();
		// The exact-class test means only a direct instance activates here. A subclass skips this
		// step so that its own constructor can activate the managed type that matches it. The
		// empty signature string and the empty argument array select the managed parameterless
		// constructor.
		if (getClass () == MMAudioProducerProtocolAdapter.class)
			mono.android.TypeManager.Activate ("mmMobile.Droid.MMAudioProducerProtocolAdapter, mmMobile.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Each callback below follows one pattern: the public method satisfies the listener interface
	 * and passes p0 unchanged, null included, to its private native twin. How the string is read
	 * and acted on is therefore decided entirely on the managed side.
	 */
	public void audioListenerAddDiagnosticAudioStream (java.lang.String p0)
	{
		n_audioListenerAddDiagnosticAudioStream (p0);
	}

	/**
	 * Declared without a body; the registration in the static block supplies the implementation,
	 * so its name and signature must match the table entry exactly.
	 */
	private native void n_audioListenerAddDiagnosticAudioStream (java.lang.String p0);


	public void audioListenerAudioAlert (java.lang.String p0)
	{
		n_audioListenerAudioAlert (p0);
	}

	private native void n_audioListenerAudioAlert (java.lang.String p0);


	public void audioListenerAudioAvailableFromUnselectedMicrophone (java.lang.String p0)
	{
		n_audioListenerAudioAvailableFromUnselectedMicrophone (p0);
	}

	private native void n_audioListenerAudioAvailableFromUnselectedMicrophone (java.lang.String p0);


	public void audioListenerAudioDeviceChannelChange (java.lang.String p0)
	{
		n_audioListenerAudioDeviceChannelChange (p0);
	}

	private native void n_audioListenerAudioDeviceChannelChange (java.lang.String p0);


	public void audioListenerAudioLevel (java.lang.String p0)
	{
		n_audioListenerAudioLevel (p0);
	}

	private native void n_audioListenerAudioLevel (java.lang.String p0);


	public void audioListenerDeviceStateChanged (java.lang.String p0)
	{
		n_audioListenerDeviceStateChanged (p0);
	}

	private native void n_audioListenerDeviceStateChanged (java.lang.String p0);


	public void audioListenerSilenceDetected (java.lang.String p0)
	{
		n_audioListenerSilenceDetected (p0);
	}

	private native void n_audioListenerSilenceDetected (java.lang.String p0);


	public void audioListenerSpeechDetected (java.lang.String p0)
	{
		n_audioListenerSpeechDetected (p0);
	}

	private native void n_audioListenerSpeechDetected (java.lang.String p0);


	public void audioListenerSpeechEnded (java.lang.String p0)
	{
		n_audioListenerSpeechEnded (p0);
	}

	private native void n_audioListenerSpeechEnded (java.lang.String p0);


	/**
	 * Same forwarding as the audioListener callbacks; the Java side adds no checks or state before
	 * the native call.
	 */
	public void cancelAudioProcessing (java.lang.String p0)
	{
		n_cancelAudioProcessing (p0);
	}

	private native void n_cancelAudioProcessing (java.lang.String p0);


	public void connectedDeviceListRequest (java.lang.String p0)
	{
		n_connectedDeviceListRequest (p0);
	}

	private native void n_connectedDeviceListRequest (java.lang.String p0);


	public void connectedDeviceVuDataRequest (java.lang.String p0)
	{
		n_connectedDeviceVuDataRequest (p0);
	}

	private native void n_connectedDeviceVuDataRequest (java.lang.String p0);


	public void customMessageReceived (java.lang.String p0)
	{
		n_customMessageReceived (p0);
	}

	private native void n_customMessageReceived (java.lang.String p0);


	public void localVadLoadStateChange (java.lang.String p0)
	{
		n_localVadLoadStateChange (p0);
	}

	private native void n_localVadLoadStateChange (java.lang.String p0);


	public void ntpStatusChange (java.lang.String p0)
	{
		n_ntpStatusChange (p0);
	}

	private native void n_ntpStatusChange (java.lang.String p0);


	public void recordingDeviceSelectionRequest (java.lang.String p0)
	{
		n_recordingDeviceSelectionRequest (p0);
	}

	private native void n_recordingDeviceSelectionRequest (java.lang.String p0);


	/**
	 * Registering and unregistering consumers are forwarded separately, with no shared state here,
	 * so any pairing between the two calls is kept by the managed handler.
	 */
	public void registerAudioConsumer (java.lang.String p0)
	{
		n_registerAudioConsumer (p0);
	}

	private native void n_registerAudioConsumer (java.lang.String p0);


	public void responseToConfigurationRequest (java.lang.String p0)
	{
		n_responseToConfigurationRequest (p0);
	}

	private native void n_responseToConfigurationRequest (java.lang.String p0);


	public void responseToRecordingTriggersRequest (java.lang.String p0)
	{
		n_responseToRecordingTriggersRequest (p0);
	}

	private native void n_responseToRecordingTriggersRequest (java.lang.String p0);


	public void startRecordingRequestNotification (java.lang.String p0)
	{
		n_startRecordingRequestNotification (p0);
	}

	private native void n_startRecordingRequestNotification (java.lang.String p0);


	public void stopRecordingRequestNotification (java.lang.String p0)
	{
		n_stopRecordingRequestNotification (p0);
	}

	private native void n_stopRecordingRequestNotification (java.lang.String p0);


	public void tagAudioAsForegroundSpeechRequestNotification (java.lang.String p0)
	{
		n_tagAudioAsForegroundSpeechRequestNotification (p0);
	}

	private native void n_tagAudioAsForegroundSpeechRequestNotification (java.lang.String p0);


	public void unregisterAudioConsumer (java.lang.String p0)
	{
		n_unregisterAudioConsumer (p0);
	}

	private native void n_unregisterAudioConsumer (java.lang.String p0);


	public void updateRecognizerInfo (java.lang.String p0)
	{
		// The last of the forwarding calls; like the rest, it returns only after the native method
		// returns.
		n_updateRecognizerInfo (p0);
	}

	private native void n_updateRecognizerInfo (java.lang.String p0);

	/**
	 * Holds references added through monodroidAddReference so those objects stay reachable from
	 * this instance. It stays null until the first add, so an instance that never adds anything
	 * allocates no list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept, because each call appends another entry.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object for later adds. Calling this before any add does nothing,
		// because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
