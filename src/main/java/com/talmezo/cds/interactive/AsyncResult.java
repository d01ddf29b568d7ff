package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A result of an asynchronous recognizer: its alternatives, best first.
 */
public class AsyncResult extends RefObject {
	protected AsyncResult(long handle) {
		super(handle);
	}

	/**
	 * Index 0 holds the best alternative, so check the array's length before reading it.
	 */
	public native AsyncResultAlternative[] getResultAlternatives();

	/** Start of the result's audio, in ms. */
	public native long getStartTime();

	public native int getResultId();
}
