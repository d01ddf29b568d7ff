package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each IAsyncRecognizer event to every listener registered on
 * a JavaEventBridge.
 */
public class AsyncRecognizerListenerJavaAdapter extends RefObject {
	protected AsyncRecognizerListenerJavaAdapter(long handle) {
		super(handle);
	}

	public AsyncRecognizerListenerJavaAdapter(JavaEventBridge bridge) {
		// Creates a new native adapter for bridge; listeners registered on bridge then receive its
		// events.
		super(AsyncRecognizerListenerJavaAdapter_(bridge));
	}

	public static native long AsyncRecognizerListenerJavaAdapter_(JavaEventBridge bridge);
}
