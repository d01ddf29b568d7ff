package com.talmezo.cds.interactive;

/**
 * A storage manager keeping its data in the given local directory.
 */
public class StorageManager extends IStorageManager {
	/** Constructs the C++ StorageManager for the directory and returns its handle. */
	public static native long StorageManager_(String localPath);

	public StorageManager(String localPath) {
		super(StorageManager_(localPath));
	}

	/**
	 * Wraps an existing handle; the public constructor creates a new native manager for localPath.
	 */
	protected StorageManager(long handle) {
		super(handle);
	}
}
