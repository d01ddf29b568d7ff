/*
 * Round-trips one user's settings through a user manager backed by a CdsServer. It first reads an
 * existing user's own and effective settings. It then saves a new user's properties, word and
 * replacement rules, checks the raw row the server stored, and reads everything back with typed
 * properties. It ends by merging two ConfigurationChange objects. The server is held in a field so
 * the @After method can stop it even when an assertion fails midway.
 */
package com.talmezo.cds.interactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import anymodal.cdslib.CdsServer;
import com.talmezo.cds.cdslib.ServerConnection;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserManagerTest {
    private static final String BASE = "https://cds.example.test/cds";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CdsServer server;

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    @Test
    public void settingsWordsAndRulesGoToTheServerAndComeBack() throws Exception {
        server = CdsServer.start(BASE, Path.of("stubs/cds-server.txt"));
        // The connection's base URL has a trailing slash that the server's base lacks, and the
        // calls below still have to reach the server.
        ServerConnection c = new ServerConnection(BASE + "/", "general-hospital", "alice", "alice-pw", "dictation-app", "app-secret-1");
        IStorageManager storage = AsyncRecognizerFactory.constructStorageManager(tmp.getRoot().getPath(), "");
        IUserManager users = AsyncRecognizerFactory.constructUserManager(storage, c);

        // from the data file: home-alice's own setting; effective settings add the CDS home's
        IUserSettings own = users.getUserSettingsWithClientInfo("home-alice", "test");
        assertArrayEquals(new String[] {"CDS_KEY_USRMAPPING"}, own.getPropertyNames());
        IUserSettings effective = users.getEffectiveSettings("home-alice");
        assertEquals("en-US", effective.getProperty("language"));
        assertEquals("author-alice", effective.getProperty("CDS_KEY_USRMAPPING"));

        IUserSettings s = AsyncRecognizerFactory.constructUserSettings("home-bob");
        // All values are set as strings, and the types read back later are inferred from them:
        // "true" as bool, "12" as int, "de-DE" as string.
        s.setProperty("autoPunctuation", "true");
        s.setProperty("fontSize", "12");
        s.setProperty("language", "de-DE");
        s.addWord(AsyncRecognizerFactory.constructWord("Talmezo", "tal meso", "high", "name", 2.5f));
        s.addReplacementRule(AsyncRecognizerFactory.constructReplacementRule("bp", "blood pressure"));
        s.addReplacementRule(new ReplacementRule("hr", "heart rate"));
        // Removal uses a new ReplacementRule with the same texts, so rules have to match by value;
        // afterwards only the "hr" rule is left.
        s.removeReplacementRule(new ReplacementRule("bp", "blood pressure"));
        users.saveUserSettingsWithClientInfo(s, "test");

        boolean found = false;
        // Each server settings row holds the owner, property name and value; the loop looks for
        // home-bob's fontSize saved as "12".
        for (String[] row : server.rows("settings"))
            found |= row[0].equals("home-bob") && row[1].equals("fontSize") && row[2].equals("12");
        assertEquals(true, found);

        IUserSettings back = users.getEffectiveSettings("home-bob");
        assertEquals("de-DE", back.getProperty("language"));
        assertEquals(IUserSettings.PropertyType.BOOL_TYPE.getValue(), back.getPropertyType("autoPunctuation"));
        assertEquals(IUserSettings.PropertyType.INT_TYPE.getValue(), back.getPropertyType("fontSize"));
        assertEquals(IUserSettings.PropertyType.STRING_TYPE.getValue(), back.getPropertyType("language"));
        UserWord w = back.getWords()[0];
        assertEquals("Talmezo", w.getWritten());
        assertEquals("tal meso", w.getSpoken());
        assertEquals("high", w.getPriority());
        assertEquals("name", w.getType());
        // A delta of zero requires the weight to come back exactly as 2.5.
        assertEquals(2.5f, w.getWeight(), 0f);
        assertEquals(1, back.getReplacementRules().length);
        assertEquals("hr", back.getReplacementRules()[0].getSourceText());
        assertEquals("heart rate", back.getReplacementRules()[0].getTargetText());

        // a settings diff carries the settings; an appended change adds its reset
        ConfigurationChange change = new ConfigurationChange();
        change.setUserSettings(back);
        ConfigurationChange incremental = new ConfigurationChange();
        incremental.setReset(true);
        // Appending merges the incremental change into the first one: its reset flag is taken over
        // and the settings set earlier are kept.
        change.append(incremental);
        assertEquals("de-DE", change.getUserSettings().getProperty("language"));
        assertEquals(true, change.isResetRequired());
        // Nothing touched the dictionary, so the diff is an empty array rather than null.
        assertEquals(0, change.getDictDiff().length);
    }
}
