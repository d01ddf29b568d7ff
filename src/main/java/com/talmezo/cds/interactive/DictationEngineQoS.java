package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A quality-of-service figure of a dictation server.
 */
public class DictationEngineQoS extends RefObject {
	/**
	 * Only native code creates these; this constructor wraps its handle.
	 */
	protected DictationEngineQoS(long handle) {
		super(handle);
	}
}
