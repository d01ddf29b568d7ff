/* Stand-in engine (not product code): SessionLog, over a SessionLogs.Log state. */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.EditableAudioStream;
import com.talmezo.cds.interactive.SegmentResult;
import com.talmezo.cds.interactive.SessionLog;

public final class SessionLogNatives {
    private SessionLogNatives() {
    }

    static SegmentResult[] getResults(SessionLog self) {
        SessionLogs.Log log = Handles.get(self);
        return log.results.stream().map(s -> Handles.wrap(SegmentResult.class, s)).toArray(SegmentResult[]::new);
    }

    static boolean hasFirstAudioId(SessionLog self) {
        return ((SessionLogs.Log) Handles.get(self)).firstAudioId != null;
    }

    static int getFirstAudioId(SessionLog self) {
        SessionLogs.Log log = Handles.get(self);
        if (log.firstAudioId == null)
            throw new IllegalStateException("the session log has no first audio id");
        return log.firstAudioId;
    }

    static EditableAudioStream getAudio(SessionLog self) {
        return Handles.wrap(EditableAudioStream.class, ((SessionLogs.Log) Handles.get(self)).streams);
    }
}
