/*
 * Relays the audio level and the start and end of speech to the listeners. Each notifier builds
 * one RecognizerAudioEvent with the recognizer as source and hands it to every
 * RecognizerAudioListener; other AudioListener kinds stay registered but are skipped.
 */
package com.jalmevan.xcalibur.jsapi;

import java.util.Vector;

import javax.speech.AudioListener;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;

/**
 * The audio manager of a Recognizer: tells its RecognizerAudioListeners of the audio level and of
 * the start and end of speech found by the voice activity detection.
 */
public class AudioManager implements javax.speech.AudioManager {
  private Recognizer recognizer_;
  private Vector listeners_ = new Vector();

  public AudioManager(Recognizer recognizer) {
    recognizer_ = recognizer;
  }

  public synchronized void addAudioListener(AudioListener l) {
    listeners_.addElement(l);
  }

  public synchronized void removeAudioListener(AudioListener l) {
    listeners_.removeElement(l);
  }

  public void audioLevel(float level) {
    send(RecognizerAudioEvent.AUDIO_LEVEL, level);
  }

  public void speechStarted() {
    // Start and stop events carry level 0.
    send(RecognizerAudioEvent.SPEECH_STARTED, 0.0F);
  }

  public void speechStopped() {
    send(RecognizerAudioEvent.SPEECH_STOPPED, 0.0F);
  }

  private void send(int id, float level) {
    Object[] listeners;
    // Copied under the lock, so listeners run without it held and may add or remove listeners
    // while the event is sent.
    synchronized (this) {
      listeners = listeners_.toArray();
    }
    RecognizerAudioEvent ev = new RecognizerAudioEvent(recognizer_, id, level);
    for (int i = 0; i < listeners.length; ++i) {
      if (!(listeners[i] instanceof RecognizerAudioListener))
        continue;
      RecognizerAudioListener l = (RecognizerAudioListener) listeners[i];
      // Any id other than AUDIO_LEVEL and SPEECH_STARTED goes to speechStopped; the three
      // notifiers above are the only callers.
      if (id == RecognizerAudioEvent.AUDIO_LEVEL)
        l.audioLevel(ev);
      else if (id == RecognizerAudioEvent.SPEECH_STARTED)
        l.speechStarted(ev);
      else
        l.speechStopped(ev);
    }
  }
}
