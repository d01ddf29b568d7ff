package com.talmezo.cds.interactive;

/**
 * Listener of an IAmeSpeechControl; its events come through AmeSpeechControlListenerJavaAdapter.
 */
public interface IAmeSpeechControlListener {
}
