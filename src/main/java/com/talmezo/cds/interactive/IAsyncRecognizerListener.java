package com.talmezo.cds.interactive;

/**
 * Listener of an IAsyncRecognizer; its events come through AsyncRecognizerListenerJavaAdapter.
 */
public interface IAsyncRecognizerListener {
	/**
	 * A result of the recognizer is ready.
	 * @param source the recognizer
	 * @param result the result
	 */
	void resultReady(IAsyncRecognizer source, AsyncResult result);
}
