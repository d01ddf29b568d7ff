package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A query of the CDS registry for cloud recognizers, built by CloudFactory.constructRegistryQuery.
 */
public class RegistryQuery extends RefObject {
	/**
	 * Wraps a native handle; CloudFactory.constructRegistryQuery builds instances.
	 */
	protected RegistryQuery(long handle) {
		super(handle);
	}
}
