package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A change of a dictionary, carried by a ConfigurationChange.
 */
public class DictDiff extends RefObject {
	/**
	 * Wraps the handle of a native change; there is no public constructor.
	 */
	protected DictDiff(long handle) {
		super(handle);
	}
}
