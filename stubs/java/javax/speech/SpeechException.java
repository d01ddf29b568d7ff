/* Stand-in for the JSAPI 1.0 API (not product code): base of checked speech exceptions. */
package javax.speech;

public class SpeechException extends Exception {
    public SpeechException(String message) {
        super(message);
    }
}
