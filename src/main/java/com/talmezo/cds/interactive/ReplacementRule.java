/*
 * Wraps a native rule pairing a source text with its target text; the public constructor builds
 * the native object and hands its handle to RefObject.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Replaces a recognized text by another.
 */
public class ReplacementRule extends RefObject {
	public static native long ReplacementRule_(String sourceText, String targetText);

	protected ReplacementRule(long handle) {
		super(handle);
	}

	public ReplacementRule(String sourceText, String targetText) {
		super(ReplacementRule_(sourceText, targetText));
	}

	public native String getSourceText();

	public native String getTargetText();
}
