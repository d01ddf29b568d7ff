/* Stand-in engine (not product code): DbSegment, over a Records.Record. */
package anymodal.util;

import anymodal.Handles;
import anymodal.util.Records.Record;
import com.jalmevan.xcalibur.util.DbSegment;

public final class DbSegmentNatives {
    private DbSegmentNatives() {
    }

    static String getKey(DbSegment self) {
        return Handles.<Record>get(self).key;
    }

    static float getFloat(DbSegment self, String key, float defaultVal) {
        return Records.getFloat(Handles.get(self), key, defaultVal);
    }

    static int getInt(DbSegment self, String key, int defaultVal) {
        return Records.getInt(Handles.get(self), key, defaultVal);
    }

    static String getString(DbSegment self, String key, String defaultVal) {
        return Records.getString(Handles.get(self), key, defaultVal);
    }

    static boolean isDefined(DbSegment self, String key) {
        return Handles.<Record>get(self).values.containsKey(key);
    }
}
