package com.talmezo.cds.cloud;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Settings of a recognizer that combines local and cloud recognition.
 */
public class HybridRecognizerConfiguration extends RefObject {
	/**
	 * Only native code supplies the handle; there is no public constructor.
	 */
	protected HybridRecognizerConfiguration(long handle) {
		super(handle);
	}
}
