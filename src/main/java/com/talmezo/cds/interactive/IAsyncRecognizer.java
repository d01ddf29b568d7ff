package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * An asynchronous recognizer of the engine: local, remote, cloud or hybrid.
 */
public class IAsyncRecognizer extends RefObject {
	protected IAsyncRecognizer(long handle) {
		super(handle);
	}

	private AsyncRecognizerListenerJavaAdapter eventAdapter_ = null;
	private JavaEventBridge eventBridge_ = null;

	private native void addListener_(RefObject listener);

	/**
	 * Adds the specified listener to the adapter / bridge pair.
	 * @param listener the new listener
	 */
	public synchronized void addListener(IAsyncRecognizerListener listener) {
		if (eventBridge_ == null) {
			eventBridge_ = new JavaEventBridge();
			eventAdapter_ = new AsyncRecognizerListenerJavaAdapter(eventBridge_);
			addListener_(eventAdapter_);
		}
		eventBridge_.addListener(listener);
	}

	public synchronized void removeListener(IAsyncRecognizerListener listener) {
		if (eventBridge_ != null)
			eventBridge_.removeListener(listener);
	}

	@Override
	protected void finalize() throws Throwable {
		if (eventBridge_ != null)
			eventBridge_.removeAllListeners();
		super.finalize();
	}
}
