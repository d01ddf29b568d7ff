/* Stand-in for the JSAPI 1.0 API (not product code): a RecognizerListener that ignores every event. */
package javax.speech.recognition;

import javax.speech.EngineAdapter;

public class RecognizerAdapter extends EngineAdapter implements RecognizerListener {
    public void changesCommitted(RecognizerEvent e) {
    }

    public void focusGained(RecognizerEvent e) {
    }

    public void focusLost(RecognizerEvent e) {
    }

    public void recognizerProcessing(RecognizerEvent e) {
    }

    public void recognizerSuspended(RecognizerEvent e) {
    }
}
