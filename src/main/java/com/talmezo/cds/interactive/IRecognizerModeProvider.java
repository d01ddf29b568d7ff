package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Provides the recognizer modes (language model info) of all channels.
 */
public class IRecognizerModeProvider extends RefObject {
	/**
	 * Wraps a handle from native code; there is no public constructor.
	 */
	protected IRecognizerModeProvider(long handle) {
		super(handle);
	}
}
