/* Stand-in engine (not product code): AudioStreamSegmenterWakeWord, the durations (ms) of the stand-in segmenter, as set. */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.AudioStreamSegmenterWakeWord;

public final class AudioStreamSegmenterWakeWordNatives {
    /** The state of an AudioStreamSegmenterWakeWord. */
    public static final class Segmenter {
        public int discardMs;
        public int wakeDurationMs;
        public int decodeMs;
        public int warmupWakeWordDetectorMs;
        public int wakeWordAttackMs;
        public int stateChangeAttackMs;
    }

    private AudioStreamSegmenterWakeWordNatives() {
    }

    static void setDiscardMs(AudioStreamSegmenterWakeWord self, int ms) {
        Handles.<Segmenter>get(self).discardMs = ms;
    }

    static void setWakeDurationMs(AudioStreamSegmenterWakeWord self, int ms) {
        Handles.<Segmenter>get(self).wakeDurationMs = ms;
    }

    static void setDecodeMs(AudioStreamSegmenterWakeWord self, int ms) {
        Handles.<Segmenter>get(self).decodeMs = ms;
    }

    static void setWarmupWakeWordDetectorMs(AudioStreamSegmenterWakeWord self, int ms) {
        Handles.<Segmenter>get(self).warmupWakeWordDetectorMs = ms;
    }

    static void setWakeWordAttackMs(AudioStreamSegmenterWakeWord self, int ms) {
        Handles.<Segmenter>get(self).wakeWordAttackMs = ms;
    }

    static void setStateChangeAttackMs(AudioStreamSegmenterWakeWord self, int ms) {
        Handles.<Segmenter>get(self).stateChangeAttackMs = ms;
    }
}
