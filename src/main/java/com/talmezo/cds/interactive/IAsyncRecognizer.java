package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An asynchronous recognizer of the engine: local, remote, cloud or hybrid.
 */
public class IAsyncRecognizer extends RefObject {
	protected IAsyncRecognizer(long handle) {
		super(handle);
	}
}
