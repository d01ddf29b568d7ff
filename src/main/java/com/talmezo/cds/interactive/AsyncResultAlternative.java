package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * One alternative of an AsyncResult: its text, JSON detail and confidence.
 */
public class AsyncResultAlternative extends RefObject {
	protected AsyncResultAlternative(long handle) {
		super(handle);
	}

	public native String getText();

	public native String getDetail();

	public native float getConfidence();
}
