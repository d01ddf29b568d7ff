/* Stand-in for the JSAPI 1.0 API (not product code): the audio manager of an engine. */
package javax.speech;

public interface AudioManager {
    void addAudioListener(AudioListener listener);

    void removeAudioListener(AudioListener listener);
}
