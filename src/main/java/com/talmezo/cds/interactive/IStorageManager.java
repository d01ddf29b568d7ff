package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's local store of a client: downloaded and written data such as specialty maps,
 * kept under one local directory.
 */
public class IStorageManager extends RefObject {
	/**
	 * Subclasses such as StorageManager create the native object and pass its handle here.
	 */
	protected IStorageManager(long handle) {
		super(handle);
	}
}
