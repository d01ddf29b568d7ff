package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * One dictation server found by a CDS registry query.
 */
public class RegistryQueryResult extends RefObject {
	/**
	 * Wraps one native result's handle; there is no public constructor.
	 */
	protected RegistryQueryResult(long handle) {
		super(handle);
	}
}
