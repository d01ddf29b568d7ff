/* Stand-in for the JSAPI 1.0 API (not product code): an audio event of an engine. */
package javax.speech;

public class AudioEvent extends SpeechEvent {
    public AudioEvent(Engine source, int id) {
        super(source, id);
    }
}
