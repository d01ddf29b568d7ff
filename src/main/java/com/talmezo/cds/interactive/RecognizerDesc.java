package com.talmezo.cds.interactive;

/**
 * The recognizer descriptor of the engine's registry and dictation servers; the descriptors
 * CloudFactory.constructRecognizerDescriptor builds are RecognizerDescs.
 */
public class RecognizerDesc extends IRecognizerDescriptor {
	/**
	 * Passes the native descriptor's handle up to IRecognizerDescriptor.
	 */
	protected RecognizerDesc(long handle) {
		super(handle);
	}
}
