/* Stand-in for the JSAPI 1.0 API (not product code): base class of the speech errors. */
package javax.speech;

public class SpeechError extends Error {
    public SpeechError(String message) {
        super(message);
    }
}
