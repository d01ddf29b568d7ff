/* Stand-in for the JSAPI 1.0 API (not product code): a call made in the wrong engine state. */
package javax.speech;

public class EngineStateError extends SpeechError {
    public EngineStateError(String message) {
        super(message);
    }
}
