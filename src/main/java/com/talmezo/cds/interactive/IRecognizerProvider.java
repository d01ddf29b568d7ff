package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Provides an AsyncRecognizer with its engine recognizer (local or remote).
 */
public class IRecognizerProvider extends RefObject {
	/**
	 * Only native code provides the handle; there is no public constructor.
	 */
	protected IRecognizerProvider(long handle) {
		super(handle);
	}
}
