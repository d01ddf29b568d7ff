/* Stand-in for the JSAPI 1.0 API (not product code): listener for recognizer state events. */
package javax.speech.recognition;

import javax.speech.EngineListener;

public interface RecognizerListener extends EngineListener {
    void changesCommitted(RecognizerEvent e);

    void focusGained(RecognizerEvent e);

    void focusLost(RecognizerEvent e);

    void recognizerProcessing(RecognizerEvent e);

    void recognizerSuspended(RecognizerEvent e);
}
