/*
 * Natively backed source that records from a microphone and plays back sample streams.
 * Construction goes through AudioEventSource_, which receives the recording mode, microphone close
 * and open delays, a capture type, a device id and an annotation logger. Both public creating
 * constructors pass null for the logger, and they differ only in whether the device id is an empty
 * string or the given DirectSound id. RecordingMode assigns the int codes 0, 1 and 2 to its three
 * modes.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.IVoiceActivityDetector;

/**
 * Source of audio events for recording and playback.
 * RecordingMode:
                 NAIVE_PUSH_TO_TALK,
                 PADDING_PUSH_TO_TALK,
                 OPEN_MIC
*/
public class AudioEventSource extends IAudioEventSource {
	public native static long AudioEventSource_( int recordingMode,
													int microphoneCloseDelayMilliseconds, 
													int microphoneOpenDelayMilliseconds,
													int audioCaptureType,
													String micDeviceId,
													IResultAnnotationLogger annotationLogger);
	protected AudioEventSource(long handle) {
		super (handle);
	}

	public AudioEventSource(int recordingMode,
		int microphoneCloseDelayMilliseconds,
		int microphoneOpenDelayMilliseconds,
		int audioCaptureType
	) {
		// No device id is given, so an empty string is passed; the annotation logger is null.
		super(AudioEventSource_(recordingMode, microphoneCloseDelayMilliseconds,
							microphoneOpenDelayMilliseconds, audioCaptureType, "", null));		
	}

	public AudioEventSource(int recordingMode,
		int microphoneCloseDelayMilliseconds,
		int microphoneOpenDelayMilliseconds,
		int audioCaptureType,
		String directSoundMicDeviceId
	) {
		super(AudioEventSource_(recordingMode, microphoneCloseDelayMilliseconds,
							microphoneOpenDelayMilliseconds, audioCaptureType, directSoundMicDeviceId, null));		
	}
	
	public native IInputStream connectAudioStream(IInputStream inputStream);
	public native void releaseRecordingDevice();
	public native void setPadding(int startPadding, int endPadding);
	public native void setVad(IVoiceActivityDetector vad);
	/**
	 * AsyncRecognizer's two-argument constructor passes NAIVE_PUSH_TO_TALK's code 0 as its
	 * vadType, so changing these numbers changes that default too.
	 */
	public enum RecordingMode
	{
		NAIVE_PUSH_TO_TALK(0),
		PADDING_PUSH_TO_TALK(1),
		OPEN_MIC(2);
		RecordingMode(int value) { value_ = value; } 
		public int intValue() { return value_; }
		private final int value_;
	}	
	
	@Deprecated
	public native  ISampleStream startRecording();
	
	/**
	 * @deprecated The flag is ignored; calls startRecording().
	 */
	@Deprecated
	public ISampleStream startRecording(boolean isPeerSuperNode) {
		return startRecording();		
	}
	
	public native void stopRecording();
	/**
	 * Returns exactly what getDeviceState returns; no separate logical state is tracked in Java.
	 */
	public int getLogicalState() {
		return getDeviceState();
	}

	public native long getCurrentPlaybackTime();
	public native int getDeviceState();
	public native void startPlayback(ISampleStream stream );
	public native void stopPlayback();
}
