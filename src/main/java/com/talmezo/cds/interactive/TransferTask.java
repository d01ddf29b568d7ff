package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A transfer of data between the client and CDS.
 */
public class TransferTask extends RefObject {
	/**
	 * No public constructor; instances wrap a native handle.
	 */
	protected TransferTask(long handle) {
		super(handle);
	}
}
