package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each IAmeSpeechControl event to every listener registered on
 * a JavaEventBridge.
 */
public class AmeSpeechControlListenerJavaAdapter extends RefObject {
	protected AmeSpeechControlListenerJavaAdapter(long handle) {
		super(handle);
	}

	public AmeSpeechControlListenerJavaAdapter(JavaEventBridge bridge) {
		// Creates a new native adapter for bridge; listeners registered on bridge then receive its
		// events.
		super(AmeSpeechControlListenerJavaAdapter_(bridge));
	}

	public static native long AmeSpeechControlListenerJavaAdapter_(JavaEventBridge bridge);
}
