package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Credentials a client presents to cloud recognizers, built by CloudFactory.constructClientDetails.
 */
public class ClientDetails extends RefObject {
	/**
	 * Wraps a native handle; use CloudFactory.constructClientDetails to obtain an instance.
	 */
	protected ClientDetails(long handle) {
		super(handle);
	}
}
