/* Stand-in for the JSAPI 1.0 API (not product code): an engine failure. */
package javax.speech;

public class EngineException extends SpeechException {
    public EngineException(String message) {
        super(message);
    }
}
