package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Logs annotations of recognition results.
 */
public class IResultAnnotationLogger extends RefObject {
	/**
	 * Wraps a native handle; there is no public constructor.
	 */
	protected IResultAnnotationLogger(long handle) {
		super(handle);
	}
}
