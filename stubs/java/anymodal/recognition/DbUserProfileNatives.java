/*
 * Stand-in engine (not product code): DbUserProfile, a profile record: key, persistent flag,
 * speaker and variant name, group flag, parent group, the linked record of the parent and the
 * engine properties (the state of a util.Properties, null when none are set).
 */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.util.Properties;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DbUserProfileNatives {
    /** The state of a DbUserProfile. */
    public static final class Record {
        public String key;
        public final boolean persistent;
        public String speakerName;
        public String variantName;
        public boolean group;
        public String parentGroup;
        public Record parent;
        public Map<String, String> properties;

        public Record(String key, boolean persistent) {
            this.key = key;
            this.persistent = persistent;
        }

        /** A copy with its own properties; the parent stays linked. */
        public Record copy() {
            Record r = new Record(key, persistent);
            r.speakerName = speakerName;
            r.variantName = variantName;
            r.group = group;
            r.parentGroup = parentGroup;
            r.parent = parent;
            r.properties = (properties == null) ? null : new LinkedHashMap<>(properties);
            return r;
        }
    }

    private DbUserProfileNatives() {
    }

    static long DbUserProfile_(String key, boolean persistent) {
        return Handles.add(new Record(key, persistent));
    }

    static DbUserProfile copy(DbUserProfile self) {
        return Handles.wrap(DbUserProfile.class, Handles.<Record>get(self).copy());
    }

    static Properties getEngineProperties(DbUserProfile self) {
        return Handles.wrap(Properties.class, Handles.<Record>get(self).properties);
    }

    static String getKey(DbUserProfile self) {
        return Handles.<Record>get(self).key;
    }

    static String getParentGroup(DbUserProfile self) {
        return Handles.<Record>get(self).parentGroup;
    }

    static String getSpeakerName(DbUserProfile self) {
        return Handles.<Record>get(self).speakerName;
    }

    static String getVariantName(DbUserProfile self) {
        return Handles.<Record>get(self).variantName;
    }

    static boolean isGroup(DbUserProfile self) {
        return Handles.<Record>get(self).group;
    }

    /** Names and parent group of rec where it has them; its engine properties over this one's. */
    static void joinData(DbUserProfile self, DbUserProfile rec) {
        Record r = Handles.get(self);
        Record from = Handles.get(rec);
        if (from.speakerName != null)
            r.speakerName = from.speakerName;
        if (from.variantName != null)
            r.variantName = from.variantName;
        if (from.parentGroup != null)
            r.parentGroup = from.parentGroup;
        if (from.properties != null) {
            if (r.properties == null)
                r.properties = new LinkedHashMap<>();
            r.properties.putAll(from.properties);
        }
    }

    static void setEngineProperties(DbUserProfile self, Properties props) {
        Handles.<Record>get(self).properties = Handles.get(props);
    }

    static void setGroup(DbUserProfile self, boolean group) {
        Handles.<Record>get(self).group = group;
    }

    static void setKey(DbUserProfile self, String key) {
        Handles.<Record>get(self).key = key;
    }

    static void setParentGroup(DbUserProfile self, String group) {
        Handles.<Record>get(self).parentGroup = group;
    }

    static void setParentProfile(DbUserProfile self, DbUserProfile parent) {
        Handles.<Record>get(self).parent = Handles.get(parent);
    }

    static void setSpeakerName(DbUserProfile self, String name) {
        Handles.<Record>get(self).speakerName = name;
    }

    static void setVariantName(DbUserProfile self, String name) {
        Handles.<Record>get(self).variantName = name;
    }
}
