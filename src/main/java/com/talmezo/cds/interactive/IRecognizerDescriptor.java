package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Describes a recognizer: language, engine, modality, version and audio format.
 */
public class IRecognizerDescriptor extends RefObject {
	/**
	 * No public constructor; subclasses such as RecognizerDesc pass the handle up.
	 */
	protected IRecognizerDescriptor(long handle) {
		super(handle);
	}
}
