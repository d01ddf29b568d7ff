package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Properties of a recognizer provider, carried by a ConfigurationChange.
 */
public class RecognizerProviderProperties extends RefObject {
	/**
	 * Wraps a handle from native code; there is no public constructor.
	 */
	protected RecognizerProviderProperties(long handle) {
		super(handle);
	}
}
