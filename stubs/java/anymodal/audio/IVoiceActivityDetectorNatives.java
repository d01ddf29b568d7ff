/* Stand-in engine (not product code): IVoiceActivityDetector, over a Vad state. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.IVoiceActivityDetector;

public final class IVoiceActivityDetectorNatives {
    private IVoiceActivityDetectorNatives() {
    }

    static float getSensitivity(IVoiceActivityDetector self) {
        return Handles.<Vad>get(self).sensitivity;
    }

    static void setSensitivity(IVoiceActivityDetector self, float sensitivity) {
        Handles.<Vad>get(self).sensitivity = sensitivity;
    }

    static int getTimeout(IVoiceActivityDetector self) {
        return Handles.<Vad>get(self).timeoutMs;
    }

    static void setTimeout(IVoiceActivityDetector self, int ms) {
        Handles.<Vad>get(self).timeoutMs = ms;
    }

    static float getThresholdForSensitivity(IVoiceActivityDetector self, float sensitivity) {
        return Vad.threshold(sensitivity);
    }

    static void setAudioSource(IVoiceActivityDetector self, ISampleStream source) {
        Handles.<Vad>get(self).setSource(source == null ? null : Samples.of(Handles.get(source)));
    }

    static IAudioStream getNextSegment(IVoiceActivityDetector self, int ms) throws InterruptedException {
        Samples seg = Handles.<Vad>get(self).nextSegment(ms);
        return (seg == null) ? null : Handles.wrap(ISampleStream.class, seg);
    }

    static float getCurrentAudioLevel(IVoiceActivityDetector self) {
        return Handles.<Vad>get(self).level;
    }

    static boolean wasCurrentSegmentDrained(IVoiceActivityDetector self) {
        Samples seg = Handles.<Vad>get(self).current;
        return seg == null || seg.available() == 0;
    }

    static boolean isFinished(IVoiceActivityDetector self) {
        return Handles.<Vad>get(self).isFinished();
    }
}
