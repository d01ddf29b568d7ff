/*
 * Stand-in engine (not product code): speaker database records (DbSpeaker, DbSegment) as the
 * training driver would hand them in, for tests and examples: a key, key/value data as text and,
 * for a speaker, its segments.
 */
package anymodal.util;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Records {
    /** The state of a DbSpeaker or DbSegment. */
    public static final class Record {
        public final String key;
        public final Map<String, String> values;
        public final List<Record> segments = new ArrayList<>();

        public Record(String key, Map<String, String> values) {
            this.key = key;
            this.values = new LinkedHashMap<>(values);
        }

        String get(String name) {
            return values.get(name);
        }
    }

    private Records() {
    }

    /** A segment record with key and values. */
    public static DbSegment segment(String key, Map<String, String> values) {
        return Handles.wrap(DbSegment.class, new Record(key, values));
    }

    /** A speaker record with key, values and segments, in this order. */
    public static DbSpeaker speaker(String key, Map<String, String> values, DbSegment... segments) {
        Record r = new Record(key, values);
        for (DbSegment s : segments)
            r.segments.add(Handles.get(s));
        return Handles.wrap(DbSpeaker.class, r);
    }

    static float getFloat(Record r, String name, float defaultVal) {
        String v = r.get(name);
        return (v == null) ? defaultVal : Float.parseFloat(v.trim());
    }

    static int getInt(Record r, String name, int defaultVal) {
        String v = r.get(name);
        return (v == null) ? defaultVal : Integer.parseInt(v.trim());
    }

    static String getString(Record r, String name, String defaultVal) {
        String v = r.get(name);
        return (v == null) ? defaultVal : v;
    }
}
