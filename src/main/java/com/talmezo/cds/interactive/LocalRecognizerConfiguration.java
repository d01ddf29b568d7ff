package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Configuration of a local recognizer.
 */
public class LocalRecognizerConfiguration extends RefObject {
	/**
	 * Only native code supplies the handle; there is no public constructor.
	 */
	protected LocalRecognizerConfiguration(long handle) {
		super(handle);
	}
}
