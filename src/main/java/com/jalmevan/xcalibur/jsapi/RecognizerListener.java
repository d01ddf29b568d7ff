package com.jalmevan.xcalibur.jsapi;

/**
 * Listener for the recognizer's events, including the BUSY/IDLE/WAITING cycle.
 */
public interface RecognizerListener extends
    javax.speech.recognition.RecognizerListener {
  /**
   * Receives RECOGNIZER_IDLE, when no audio is queued at all.
   */
  void recognizerIdle(RecognizerEvent e);

  void recognizerBusy(RecognizerEvent e);

  void recognizerWaiting(RecognizerEvent e);
}
