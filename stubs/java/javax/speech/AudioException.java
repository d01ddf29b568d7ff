/* Stand-in for the JSAPI 1.0 API (not product code): an audio device problem. */
package javax.speech;

public class AudioException extends SpeechException {
    public AudioException(String message) {
        super(message);
    }
}
