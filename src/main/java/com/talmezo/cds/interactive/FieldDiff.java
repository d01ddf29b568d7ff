package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A change of a field, carried by a ConfigurationChange.
 */
public class FieldDiff extends RefObject {
	/**
	 * Wraps the handle of a native change; there is no public constructor.
	 */
	protected FieldDiff(long handle) {
		super(handle);
	}
}
