package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.audio.IVoiceActivityDetectorStreamSegmenter;

/**
 * Wake word byte-stream segmenter implementation.
 */
public class AudioStreamSegmenterWakeWord extends IVoiceActivityDetectorStreamSegmenter {

	/**
	 * Wraps an existing native handle; there is no public constructor, so instances come from
	 * native code or subclasses.
	 */
	protected AudioStreamSegmenterWakeWord(long handle) {
		super(handle);
	}

	/** 
	 * Sets discard period.
	 */
	public native void setDiscardMs(int ms);

	/** 
	 * Sets wake duration.
	 */
	public native void setWakeDurationMs(int ms);
	
	/**
	 * Sets decode duration.
	 */
	public native void setDecodeMs(int ms);

	/**
	 * Sets wake word detector warmup duration.
	 */
	public native void setWarmupWakeWordDetectorMs(int ms);

	/**
	 * Set the attack duration for wake word detection, in milliseconds
	 */
	public native void setWakeWordAttackMs(int ms);

	/**
	 * Set the attack duration for the state change in milliseconds
	 */
	public native void setStateChangeAttackMs(int ms);
}
