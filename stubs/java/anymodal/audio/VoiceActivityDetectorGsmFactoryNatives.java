/* Stand-in engine (not product code): VoiceActivityDetectorGsmFactory, a new Vad. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IVoiceActivityDetector;

public final class VoiceActivityDetectorGsmFactoryNatives {
    private VoiceActivityDetectorGsmFactoryNatives() {
    }

    static IVoiceActivityDetector construct(int minSpeechMs, int endSilenceMs, int timeoutMs, boolean adaptive) {
        return Handles.wrap(IVoiceActivityDetector.class, new Vad(minSpeechMs, endSilenceMs, timeoutMs, adaptive));
    }
}
