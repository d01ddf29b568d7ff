package com.jalmevan.xcalibur.jsapi;

import javax.speech.recognition.GrammarException;

/**
 * A recognizer state change, including the BUSY/IDLE/WAITING cycle of this recognizer.
 */
public class RecognizerEvent extends javax.speech.recognition.RecognizerEvent {
  /**
   * No audio is queued for voice activity detection or decoding.
   */
  public static final int RECOGNIZER_IDLE = 1211;
  /**
   * Audio is queued for decoding.
   */
  public static final int RECOGNIZER_BUSY = 1212;
  /**
   * Audio waits for voice activity detection.
   */
  public static final int RECOGNIZER_WAITING = 1213;

  /**
   * The id is a JSAPI recognizer event id or one of RECOGNIZER_IDLE, RECOGNIZER_BUSY and
   * RECOGNIZER_WAITING.
   */
  public RecognizerEvent(Recognizer source, int id, long oldEngineState,
      long newEngineState, GrammarException grammarException) {
    super(source, id, oldEngineState, newEngineState, grammarException);
  }
}
