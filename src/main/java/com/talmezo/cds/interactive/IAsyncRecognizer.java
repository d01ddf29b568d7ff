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

	/**
	 * Created together on the first addListener and then kept, so one native adapter serves every
	 * listener.
	 */
	private AsyncRecognizerListenerJavaAdapter eventAdapter_ = null;
	private JavaEventBridge eventBridge_ = null;

	private native void addListener_(RefObject listener);

	/**
	 * Adds the specified listener to the adapter / bridge pair.
	 * @param listener the new listener
	 */
	public synchronized void addListener(IAsyncRecognizerListener listener) {
		// Synchronized so that two first calls cannot each create a bridge and register a second
		// adapter.
		if (eventBridge_ == null) {
			eventBridge_ = new JavaEventBridge();
			eventAdapter_ = new AsyncRecognizerListenerJavaAdapter(eventBridge_);
			// The field keeps the adapter referenced from Java while the native recognizer
			// delivers events to it.
			addListener_(eventAdapter_);
		}
		eventBridge_.addListener(listener);
	}

	public synchronized void removeListener(IAsyncRecognizerListener listener) {
		// Without an earlier addListener there is no bridge, so there is nothing to remove.
		if (eventBridge_ != null)
			eventBridge_.removeListener(listener);
	}

	/**
	 * Adds a JSGF grammar as the field fieldName, replacing a field of that name; the field is
	 * enabled. Utterances matching one of its public rules give results of the field: field id
	 * fieldName, field type "GRAMMAR", the values the rule's tags assign in the detail.
	 * @param fieldName the field's name
	 * @param jsgf the grammar's JSGF text
	 * @throws IllegalArgumentException if jsgf is not a JSGF grammar
	 */
	public native void addGrammar(String fieldName, String jsgf);

	/**
	 * Removes the grammar field fieldName, if there is one.
	 * @param fieldName the field's name
	 */
	public native void removeGrammar(String fieldName);

	/**
	 * Enables or disables the grammar field fieldName (nothing if there is none); a disabled field
	 * matches no utterance.
	 * @param fieldName the field's name
	 * @param enabled whether the field is enabled
	 */
	public native void setFieldEnabled(String fieldName, boolean enabled);

	@Override
	protected void finalize() throws Throwable {
		if (eventBridge_ != null)
			eventBridge_.removeAllListeners();
		super.finalize();
	}
}
