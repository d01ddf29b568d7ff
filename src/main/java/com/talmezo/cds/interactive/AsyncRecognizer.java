/*
 * Java side of a natively implemented asynchronous recognizer. Every creating constructor funnels
 * its arguments into the static AsyncRecognizer_ factory, and the returned handle is passed up to
 * IAsyncRecognizer. Audio reaches the recognizer either as a sample stream or as encoded chunks
 * through submitEncodedAudio, whose shorter overloads fill in defaults before calling the native
 * four-argument form. The data transfer, recognizer provider, VAD load state and connection
 * details are queried from the native object.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

public class AsyncRecognizer extends IAsyncRecognizer {
	public static native long AsyncRecognizer_(
		IRecognizerProvider recognizer,
		int connectionTimeoutSeconds,
		TaskExecutionContext taskExecutionContext,
		int maxInactiveSeconds,
		int vadType,
		IUserManager userManagerEx
	);

	/**
	 * Returns the spoken portion of the final corrected text.
	 * @param text   The final corrected text
	 * @param result   This is an array of AsyncResults returned from an AsyncRecognizer
	 */
	public native static String getSpokenPortionOfFinalCorrectedText(String text, AsyncResult[] result);

	protected AsyncRecognizer(long handle) {
		super(handle);
	}

	public AsyncRecognizer(
		IRecognizerProvider recognizer,
		int connectionTimeoutSeconds
	) {
		// Passes no task context, zero max inactive seconds and no user manager, and uses the
		// NAIVE_PUSH_TO_TALK code (0) as the VAD type.
		super(AsyncRecognizer_(
			recognizer, connectionTimeoutSeconds, 
			null,
			0,
			AudioEventSource.RecordingMode.NAIVE_PUSH_TO_TALK.intValue(),
			null));
	}

	public AsyncRecognizer(
		IRecognizerProvider recognizer,
		int connectionTimeoutSeconds,
		TaskExecutionContext taskExecutionContext,
		int maxInactiveSeconds,
		int vadType
	) {
		super(AsyncRecognizer_(recognizer, connectionTimeoutSeconds, taskExecutionContext, maxInactiveSeconds, vadType, null));
	}
	
	/**
	 * Only this protected overload forwards a user manager; both public creating overloads pass
	 * null in its place.
	 */
	protected AsyncRecognizer(
		IRecognizerProvider recognizer,
		int connectionTimeoutSeconds,
		TaskExecutionContext taskExecutionContext,
		int maxInactiveSeconds,
		int vadType,
		IUserManager userManagerEx
	) {
		super(AsyncRecognizer_(recognizer, connectionTimeoutSeconds, taskExecutionContext, maxInactiveSeconds, vadType, userManagerEx));
	}

	public native void recordFromAudioStream(ISampleStream audioStream);
	
	public native DataTransfer getDataTransfer();
	
	public native IRecognizerProvider getRecognizerProvider();

	public native void testWithAudioStream(ISampleStream audioStream);
	
	public native int getVadLoadState();

	/**
	 * Defaults formatAndFlags to 0 and chains to the three-argument form, which then picks the
	 * encoding.
	 */
	public void submitEncodedAudio(IInputStream inputStream, int length) {
		submitEncodedAudio(inputStream, length, 0);
	}
	
	/**
	 * Uses ENCODEDAUDIOFORMAT_OPUS, whose intValue is 1, as the encoding format for the native
	 * call.
	 */
	public void submitEncodedAudio(IInputStream inputStream, int length, long formatAndFlags) {
		submitEncodedAudio(inputStream, length, formatAndFlags, AudioSegment.EncodedAudioFormat.ENCODEDAUDIOFORMAT_OPUS.intValue());		
	}
	
	public native void submitEncodedAudio(IInputStream inputStream, int length, long formatAndFlags, int encodingFormat);

	public native String getConnectionDetailJson();
}
