/* Stand-in for the JSAPI 1.0 API (not product code): a finalized recognition result. */
package javax.speech.recognition;

public interface FinalResult extends Result {
    @SuppressWarnings("removal")
    java.applet.AudioClip getAudio();

    boolean isAudioAvailable();
}
