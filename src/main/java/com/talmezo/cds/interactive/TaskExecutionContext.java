package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Context in which the recognizer runs its background tasks.
 */
public class TaskExecutionContext extends RefObject {
	/**
	 * Wraps a handle given by native code; there is no public constructor.
	 */
	protected TaskExecutionContext(long handle) {
		super(handle);
	}
}
