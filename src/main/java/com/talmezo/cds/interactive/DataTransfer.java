package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Audio and result data transferred by a recognizer.
 */
public class DataTransfer extends RefObject {
	/**
	 * No public constructor; instances wrap a handle from native code.
	 */
	protected DataTransfer(long handle) {
		super(handle);
	}
}
