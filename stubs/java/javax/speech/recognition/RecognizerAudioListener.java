/* Stand-in for the JSAPI 1.0 API (not product code): listener for a recognizer's audio events. */
package javax.speech.recognition;

import javax.speech.AudioListener;

public interface RecognizerAudioListener extends AudioListener {
    void audioLevel(RecognizerAudioEvent e);

    void speechStarted(RecognizerAudioEvent e);

    void speechStopped(RecognizerAudioEvent e);
}
