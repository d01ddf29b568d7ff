package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Configuration of a remote recognizer.
 */
public class RemoteRecognizerConfiguration extends RefObject {
	/**
	 * Only native code supplies the handle; there is no public constructor.
	 */
	protected RemoteRecognizerConfiguration(long handle) {
		super(handle);
	}
}
