/* Stand-in engine (not product code): DbSpeaker, over a Records.Record with its segments. */
package anymodal.util;

import anymodal.Handles;
import anymodal.util.Records.Record;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;

public final class DbSpeakerNatives {
    private DbSpeakerNatives() {
    }

    static String getKey(DbSpeaker self) {
        return Handles.<Record>get(self).key;
    }

    static float getFloat(DbSpeaker self, String key, float defaultVal) {
        return Records.getFloat(Handles.get(self), key, defaultVal);
    }

    static int getInt(DbSpeaker self, String key, int defaultVal) {
        return Records.getInt(Handles.get(self), key, defaultVal);
    }

    static DbSegment getSegment(DbSpeaker self, int i) {
        return Handles.wrap(DbSegment.class, Handles.<Record>get(self).segments.get(i));
    }

    static DbSegment getSegment(DbSpeaker self, String segmentKey) {
        for (Record s : Handles.<Record>get(self).segments)
            if (s.key.equals(segmentKey))
                return Handles.wrap(DbSegment.class, s);
        return null;
    }

    static int getSegmentN(DbSpeaker self) {
        return Handles.<Record>get(self).segments.size();
    }

    static String getString(DbSpeaker self, String key, String defaultVal) {
        return Records.getString(Handles.get(self), key, defaultVal);
    }

    static boolean isDefined(DbSpeaker self, String key) {
        return Handles.<Record>get(self).values.containsKey(key);
    }
}
