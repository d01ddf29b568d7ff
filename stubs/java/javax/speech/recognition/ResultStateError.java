/* Stand-in for the JSAPI 1.0 API (not product code): call in the wrong result state. */
package javax.speech.recognition;

import javax.speech.SpeechError;

public class ResultStateError extends SpeechError {
    public ResultStateError(String message) {
        super(message);
    }
}
