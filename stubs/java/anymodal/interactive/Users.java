/*
 * Stand-in engine (not product code): the state of user settings (IUserSettings) and of the user
 * manager (IUserManager). Settings are typed properties, words and replacement rules of a speaker;
 * the user manager keeps them in the in-process CDS server its connection reaches, in sections
 * "settings" (owner | name | value), "words" (owner | written | spoken | priority | type | weight)
 * and "replacement rules" (owner | source | target). Effective settings are the settings of the
 * server's CDS home (setting cdsHome) overlaid with the user's own.
 */
package anymodal.interactive;

import anymodal.cdslib.CdsServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Users {
    private Users() {
    }

    /** An IUserSettings. Words are {written, spoken, priority, type, weight}; rules {source, target}. */
    static final class Settings {
        final String speaker;
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<String[]> words = new ArrayList<>();
        final List<String[]> rules = new ArrayList<>();

        Settings(String speaker) {
            this.speaker = speaker;
        }
    }

    /** An IUserManager: its storage directory (may be null) and the server of its connection. */
    static final class Manager {
        final CdsServer server;

        Manager(CdsServer server) {
            this.server = server;
        }

        void read(Settings s, String owner) {
            for (String[] r : server.rows("settings"))
                if (r[0].equals(owner))
                    s.properties.put(r[1], r[2]);
            for (String[] r : server.rows("words"))
                if (r[0].equals(owner))
                    s.words.add(List.of(r).subList(1, 6).toArray(new String[0]));
            for (String[] r : server.rows("replacement rules"))
                if (r[0].equals(owner))
                    s.rules.add(new String[] {r[1], r[2]});
        }

        void write(Settings s) {
            List<String[]> props = new ArrayList<>(), words = new ArrayList<>(), rules = new ArrayList<>();
            s.properties.forEach((k, v) -> props.add(new String[] {s.speaker, k, v}));
            for (String[] w : s.words)
                words.add(new String[] {s.speaker, w[0], w[1], w[2], w[3], w[4]});
            for (String[] r : s.rules)
                rules.add(new String[] {s.speaker, r[0], r[1]});
            server.replaceRows("settings", s.speaker, props);
            server.replaceRows("words", s.speaker, words);
            server.replaceRows("replacement rules", s.speaker, rules);
        }
    }
}
