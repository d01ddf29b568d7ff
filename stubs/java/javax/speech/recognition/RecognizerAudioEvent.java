/* Stand-in for the JSAPI 1.0 API (not product code): an audio event of a recognizer. */
package javax.speech.recognition;

import javax.speech.AudioEvent;

public class RecognizerAudioEvent extends AudioEvent {
    public static final int SPEECH_STARTED = 1100;
    public static final int SPEECH_STOPPED = 1101;
    public static final int AUDIO_LEVEL = 1102;

    private final float audioLevel;

    public RecognizerAudioEvent(Recognizer source, int id, float audioLevel) {
        super(source, id);
        this.audioLevel = audioLevel;
    }

    public float getAudioLevel() {
        return audioLevel;
    }
}
