/* Stand-in engine (not product code): SegmentResult, over a SessionLogs.Segment state (its audio and timing). */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.SegmentResult;

public final class SegmentResultNatives {
    private SegmentResultNatives() {
    }

    private static SessionLogs.Segment state(SegmentResult self) {
        return Handles.get(self);
    }

    static int getAudioId(SegmentResult self) {
        return state(self).audioId;
    }

    static int getResultId(SegmentResult self) {
        return state(self).resultId;
    }

    static long getStartTime(SegmentResult self) {
        return state(self).startTime;
    }

    static int getResultAudioLength(SegmentResult self) {
        return state(self).audioLength;
    }
}
