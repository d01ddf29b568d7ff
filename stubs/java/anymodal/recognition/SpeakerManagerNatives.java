/*
 * Stand-in engine (not product code): recognition.SpeakerManager, a profile store in the directory
 * of its Db (created at the first write). One file per profile, named by its URL-encoded key and
 * ".profile", of UTF-8 lines:
 *
 *   key=ann_1
 *   speaker=Ann
 *   variant=office
 *   group=false
 *   parent=__root
 *   property float confidenceLevel=0.8
 *   property boolean trainingProvided=true
 *
 * key and group always, speaker, variant and parent when set, then one property line per engine
 * property in its order: type, name (without "="), value. The type is what the value's text reads
 * as (boolean, int, float, else string; see anymodal.util.Values) and is checked when the file is
 * read. In values a backslash is written as \\ and line breaks as \n and \r; blank lines and lines
 * starting with # are skipped.
 *
 * A user profile is built from the stored record of its key (a new record, in the given group or
 * else the default speaker's, when none is stored) and linked to its parent group's record.
 * getUserProfile(null, group) is the group's own profile, the default speaker's for a null group;
 * an unstored one is a new group record.
 */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.recognition.DbUserProfileNatives.Record;
import anymodal.util.Values;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.recognition.SpeakerManager;
import com.jalmevan.xcalibur.util.Db;
import com.talmezo.recognition.IUserProfile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SpeakerManagerNatives {
    /** The state of a SpeakerManager. */
    static final class Store {
        final File dir;
        final String defaultSpeaker;

        Store(File dir, String defaultSpeaker) {
            this.dir = dir;
            this.defaultSpeaker = defaultSpeaker;
        }

        File file(String key) {
            return new File(dir, URLEncoder.encode(key, StandardCharsets.UTF_8) + ".profile");
        }

        /** The stored record of key, null if none. */
        Record read(String key) {
            File f = file(key);
            if (!f.isFile())
                return null;
            try {
                return parse(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8), f.getPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        void write(Record r) throws IOException {
            if (r.key == null)
                throw new IOException("profile record without a key");
            List<String> lines = new ArrayList<>();
            lines.add("key=" + escape(r.key));
            if (r.speakerName != null)
                lines.add("speaker=" + escape(r.speakerName));
            if (r.variantName != null)
                lines.add("variant=" + escape(r.variantName));
            lines.add("group=" + r.group);
            if (r.parentGroup != null)
                lines.add("parent=" + escape(r.parentGroup));
            if (r.properties != null)
                for (Map.Entry<String, String> p : r.properties.entrySet())
                    lines.add("property " + type(p.getValue()) + " " + escape(p.getKey()) + "=" + escape(p.getValue()));
            dir.mkdirs();
            Files.write(file(r.key).toPath(), lines, StandardCharsets.UTF_8);
        }

        /** The user profile of record r, linked to its parent group's stored record. */
        IUserProfile profile(Record r) {
            if (r.parentGroup != null && !r.parentGroup.equals(r.key))
                r.parent = read(r.parentGroup);
            return new IUserProfileNatives.Profile(r).wrap();
        }
    }

    private SpeakerManagerNatives() {
    }

    static String type(String value) {
        if (Values.isBoolean(value))
            return "boolean";
        if (Values.isInt(value))
            return "int";
        return Values.isFloat(value) ? "float" : "string";
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                c = (c == 'n') ? '\n' : (c == 'r') ? '\r' : c;
            }
            b.append(c);
        }
        return b.toString();
    }

    static Record parse(List<String> lines, String where) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, String> properties = null;
        int lineN = 0;
        for (String line : lines) {
            lineN++;
            if (line.isBlank() || line.startsWith("#"))
                continue;
            int eq = line.indexOf('=');
            if (eq < 0)
                throw new IOException(where + ":" + lineN + ": no '='");
            String name = line.substring(0, eq);
            String value = unescape(line.substring(eq + 1));
            if (name.startsWith("property ")) {
                String[] t = name.split(" ", 3);
                if (t.length < 3 || !t[1].equals(type(value)))
                    throw new IOException(where + ":" + lineN + ": not a property of its type: " + line);
                if (properties == null)
                    properties = new LinkedHashMap<>();
                properties.put(unescape(t[2]), value);
            } else if (Arrays.asList("key", "speaker", "variant", "group", "parent").contains(name)) {
                fields.put(name, value);
            } else {
                throw new IOException(where + ":" + lineN + ": unknown field " + name);
            }
        }
        if (!fields.containsKey("key"))
            throw new IOException(where + ": no key");
        Record r = new Record(fields.get("key"), true);
        r.speakerName = fields.get("speaker");
        r.variantName = fields.get("variant");
        r.group = Boolean.parseBoolean(fields.get("group"));
        r.parentGroup = fields.get("parent");
        r.properties = properties;
        return r;
    }

    static long SpeakerManager_(Db db, String defaultSpeaker) {
        return Handles.add(new Store(Handles.get(db), defaultSpeaker));
    }

    static String getDefaultSpeaker(SpeakerManager self) {
        return Handles.<Store>get(self).defaultSpeaker;
    }

    static DbUserProfile getRecord(SpeakerManager self, String key) {
        return Handles.wrap(DbUserProfile.class, Handles.<Store>get(self).read(key));
    }

    static IUserProfile getUserProfile(SpeakerManager self, String key) {
        return getUserProfile(self, key, null);
    }

    static IUserProfile getUserProfile(SpeakerManager self, String key, String group) {
        Store store = Handles.get(self);
        if (key == null) {
            String g = (group == null) ? store.defaultSpeaker : group;
            Record r = store.read(g);
            if (r == null) {
                r = new Record(g, false);
                r.group = true;
            }
            return store.profile(r);
        }
        Record r = store.read(key);
        if (r == null) {
            r = new Record(key, false);
            r.parentGroup = store.defaultSpeaker;
        }
        if (group != null)
            r.parentGroup = group;
        return store.profile(r);
    }

    /** The keys of the stored profiles, in the order of their file names. */
    static String[] listProfiles(SpeakerManager self) {
        Store store = Handles.get(self);
        String[] names = store.dir.list((d, n) -> n.endsWith(".profile"));
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        List<String> keys = new ArrayList<>();
        for (String n : names)
            keys.add(URLDecoder.decode(n.substring(0, n.length() - ".profile".length()), StandardCharsets.UTF_8));
        return keys.toArray(new String[0]);
    }

    static void removeUserProfile(SpeakerManager self, String key) {
        Handles.<Store>get(self).file(key).delete();
    }

    static void saveUserProfile(SpeakerManager self, IUserProfile profile) {
        try {
            Handles.<Store>get(self).write(Handles.<IUserProfileNatives.Profile>get(profile).record);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void writeRecord(SpeakerManager self, DbUserProfile rec) throws IOException {
        Handles.<Store>get(self).write(Handles.get(rec));
    }
}
