package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A source of audio events: recording and playback.
 */
public class IAudioEventSource extends RefObject {
	/**
	 * Wraps a native handle; there is no public constructor.
	 */
	protected IAudioEventSource(long handle) {
		super(handle);
	}
}
