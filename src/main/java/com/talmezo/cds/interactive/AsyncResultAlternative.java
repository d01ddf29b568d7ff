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

	/**
	 * JSON text; for a grammar field it holds the values the rule's tags assign.
	 */
	public native String getDetail();

	public native float getConfidence();

	/** The id of the field the alternative belongs to. */
	public native String getFieldId();

	/** The type of that field, "PARTIAL" for a partial result. */
	public native String getFieldType();
}
