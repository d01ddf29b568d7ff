package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Audio and connection settings shared by recognizer configurations.
 */
public class AudioConfiguration extends RefObject {
	/**
	 * Wraps a handle given by native code; there is no public constructor.
	 */
	protected AudioConfiguration(long handle) {
		super(handle);
	}
}
