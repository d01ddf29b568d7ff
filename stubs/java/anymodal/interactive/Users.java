/*
 * Stand-in engine (not product code): the state of user settings (IUserSettings) and of the user
 * manager (IUserManager). Settings are typed properties, words and replacement rules of a speaker;
 * the user manager keeps them in the in-process CDS server its connection reaches, in sections
 * "settings" (owner | name | value | type), "words" (owner | written | spoken | priority | type |
 * weight) and "replacement rules" (owner | source | target). A property's type is the one the data
 * gives, else it follows from its value (CdsServer.type). Effective settings are the settings of
 * the owner's levels (CdsServer.levels: the owner, an author's home, the server's CDS home), each
 * nearer level overlaying the farther ones.
 *
 * The manager caches each owner's settings as last read or saved, with the server's revision of
 * them (CdsServer.settingsRevision). getUserSettingsWithClientInfo reads the server (and refreshes
 * the cache); getEffectiveSettings uses the cache, reading only owners not cached yet;
 * updateUserSettingsCacheIfOld re-reads the levels whose revision on the server is newer.
 */
package anymodal.interactive;

import anymodal.cdslib.CdsServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Users {
    private Users() {
    }

    /** An IUserSettings. Words are {written, spoken, priority, type, weight}; rules {source, target}; types name -> type given by the data. */
    static final class Settings {
        final String speaker;
        final Map<String, String> properties = new LinkedHashMap<>();
        final Map<String, String> types = new HashMap<>();
        final List<String[]> words = new ArrayList<>();
        final List<String[]> rules = new ArrayList<>();

        Settings(String speaker) {
            this.speaker = speaker;
        }

        /** Adds other's properties (replacing same names), words and rules. */
        void overlay(Settings other) {
            for (String name : other.properties.keySet()) {
                properties.put(name, other.properties.get(name));
                types.remove(name);
                if (other.types.containsKey(name))
                    types.put(name, other.types.get(name));
            }
            for (String[] w : other.words)
                words.add(w.clone());
            for (String[] r : other.rules)
                rules.add(r.clone());
        }

        Settings copy() {
            Settings s = new Settings(speaker);
            s.overlay(this);
            return s;
        }
    }

    /** An IUserManager: the server of its connection and its cache of settings per owner. */
    static final class Manager {
        final CdsServer server;
        private final Map<String, Settings> cache_ = new HashMap<>();
        private final Map<String, Long> revisions_ = new HashMap<>();

        Manager(CdsServer server) {
            this.server = server;
        }

        private void read(Settings s, String owner) {
            for (String[] r : server.rows("settings"))
                if (r[0].equals(owner)) {
                    s.properties.put(r[1], r[2]);
                    if (!CdsServer.field(r, 3).isEmpty())
                        s.types.put(r[1], r[3]);
                }
            for (String[] r : server.rows("words"))
                if (r[0].equals(owner))
                    s.words.add(List.of(r).subList(1, 6).toArray(new String[0]));
            for (String[] r : server.rows("replacement rules"))
                if (r[0].equals(owner))
                    s.rules.add(new String[] {r[1], r[2]});
        }

        /** The owner's own settings, read from the server into the cache; a copy. */
        synchronized Settings fetch(String owner) {
            Settings s = new Settings(owner);
            long revision = server.settingsRevision(owner);
            read(s, owner);
            cache_.put(owner, s);
            revisions_.put(owner, revision);
            return s.copy();
        }

        /** The effective settings of owner, from the cache. */
        synchronized Settings effective(String owner) {
            Settings s = new Settings(owner);
            List<String> levels = server.levels(owner);
            for (int i = levels.size() - 1; i >= 0; i--) {
                if (!cache_.containsKey(levels.get(i)))
                    fetch(levels.get(i));
                s.overlay(cache_.get(levels.get(i)));
            }
            return s;
        }

        /** Re-reads the cached levels of owner that the server has changed; known, if not null, is the owner's revision the caller holds. */
        synchronized void updateIfOld(String owner, Long known) {
            for (String level : server.levels(owner)) {
                Long held = (level.equals(owner) && known != null) ? known : revisions_.get(level);
                if (held == null || held < server.settingsRevision(level))
                    fetch(level);
            }
        }

        synchronized void write(Settings s) {
            List<String[]> props = new ArrayList<>(), words = new ArrayList<>(), rules = new ArrayList<>();
            s.properties.forEach((k, v) -> props.add(s.types.containsKey(k) ? new String[] {s.speaker, k, v, s.types.get(k)}
                    : new String[] {s.speaker, k, v}));
            for (String[] w : s.words)
                words.add(new String[] {s.speaker, w[0], w[1], w[2], w[3], w[4]});
            for (String[] r : s.rules)
                rules.add(new String[] {s.speaker, r[0], r[1]});
            server.replaceRows("settings", s.speaker, props);
            server.replaceRows("words", s.speaker, words);
            server.replaceRows("replacement rules", s.speaker, rules);
            cache_.put(s.speaker, s.copy());
            revisions_.put(s.speaker, server.settingsRevision(s.speaker));
        }
    }
}
