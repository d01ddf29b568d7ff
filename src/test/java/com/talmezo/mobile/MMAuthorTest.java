/*
 * Checks how an MMAuthor is resolved at login against the CdsServer that the MobileHost rule runs
 * at BASE. The user-mapping setting names the author, a disabled account is refused, a cached
 * author is used when no mapping exists, and unknown users are looked up by external id. Further
 * tests cover password rules and reset, replacement rules saved to the server, the author's domain
 * from stored specialty maps, and the locale fallback. Several tests change the server's rows or
 * the MMAuthorCache singleton part way through, so their steps depend on that order.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anymodal.cdslib.CdsServer;
import com.talmezo.cds.interactive.SpecialtyMapTransferTask;
import com.talmezo.cds.interactive.SpecialtyMapsByLanguageAndVersion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMAuthorTest {
    private static final String BASE = "https://cds-author.example.test/cds";

    @Rule
    public MobileHost host = new MobileHost(BASE);

    /**
     * Uses the same user name on the connection and as the user to resolve.
     */
    private static MMAuthor login(String user, String password, String location) throws MMException {
        return MMAuthor.getAuthorForFDUser(new MMServerConnection(BASE, user, password, location), user, location);
    }

    private static String loginError(String user, String password, String location) {
        try {
            login(user, password, location);
            // fail throws an AssertionError, which the catch below does not take, so a successful
            // login fails the test; the return after it only satisfies the compiler.
            fail("logged in: " + user);
            return null;
        } catch (MMException e) {
            return e.getMessage();
        }
    }

    @Test
    public void loginResolvesTheAuthorThroughTheUserMapping() throws Exception {
        MMAuthor alice = login("alice", "alice-pw", "home-alice");
        assertEquals("author-alice", alice.authorOid());
        assertEquals("EXT-1001", alice.externalId());
        // an object-typed mapping under a lower-case name
        assertEquals("author-bob", login("bob", "bob-pw", "").authorOid());
    }

    @Test
    public void aDisabledAccountIsRefusedEvenWithACachedAuthor() throws Exception {
        MMServerConnection carol = new MMServerConnection(BASE, "carol", "carol-pw", "");
        // The author is cached before the login, so the refusal shows that a cache entry does not
        // get past the disabled check.
        MMAuthorCache.getInstance().cacheAuthor(new MMAuthor("carol", "author-carol", "EXT-1003", null, carol), "");
        assertEquals("Account is disabled", loginError("carol", "carol-pw", ""));
    }

    @Test
    public void withoutAMappingTheCachedAuthorOrAnErrorAndUnknownUsersByExternalId() throws Exception {
        assertEquals("Couldn't get FD Login: CDS_KEY_USRMAPPING is not set in user preferences", loginError("dave", "dave-pw", ""));
        MMServerConnection dave = new MMServerConnection(BASE, "dave", "dave-pw", "");
        // With dave's author now cached, the same login that failed above resolves to it.
        MMAuthorCache.getInstance().cacheAuthor(new MMAuthor("dave", "author-dave", "EXT-DAVE", null, dave), "");
        assertEquals("author-dave", login("dave", "dave-pw", "").authorOid());

        // a user without an account is found as an author with that external id
        MMServerConnection alice = new MMServerConnection(BASE, "alice", "alice-pw", "cds-home-0001");
        // The lookup runs over alice's connection; frank never authenticates.
        assertEquals("author-frank", MMAuthor.getAuthorForFDUser(alice, "frank", "cds-home-0001").authorOid());
        // wrong credentials: the server refuses, nothing is cached for this user
        assertEquals("Couldn't get FD Login", loginError("bob", "wrong", "north"));
    }

    @Test
    public void passwordRulesAndReset() throws Exception {
        MMServerConnection conn = new MMServerConnection(BASE, "alice", "alice-pw", "home-alice");
        MMAuthor alice = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        // alice's own minimum length is 8, complexity is off for users
        assertFalse(alice.checkPassword("short1").isValidPassword);
        MMPasswordCheck plain = alice.checkPassword("plainpassword");
        assertTrue(plain.isValidPassword && plain.hasLowercase && !plain.hasUppercase && !plain.requiresComplex);
        // Twenty-five lowercase characters fail only the length limit.
        assertFalse(alice.checkPassword("waytoolongpasswordforthis").hasAllowedLength);
        // administrators need three of four character classes
        MMUserDefaults admin = alice.getUserAccountStatusManager(conn).getHierarchicalUserDefaults(true);
        assertFalse(alice.checkPassword("onlylowercase", admin).isValidPassword);
        // The only characters that are not letters or digits here are the two spaces, so a space
        // counts as special.
        MMPasswordCheck complex = alice.checkPassword("Mixed case 1", admin);
        assertTrue(complex.isValidPassword && complex.hasUppercase && complex.hasNumeric && complex.hasSpecial);

        // "short" is refused here with the complexity message, not a length message.
        assertEquals("password rejected - not complex enough", reset(alice, "short"));
        assertEquals("Password was already used recently, please choose a different one.", reset(alice, "alice-old-1"));
        assertEquals("success", reset(alice, "brand-new-pw"));
        assertEquals("brand-new-pw", conn.password);
        assertEquals("brand-new-pw", conn.getServerConnection().getPassword());
        try {
            // The server must now refuse the old password with CdsServer.Refused.
            host.server.user("", "alice", "alice-pw");
            fail("the old password still works");
        } catch (CdsServer.Refused expected) {
        }
    }

    private static String reset(MMAuthor author, String password) {
        // Collects whichever callback fires.
        final List<String> outcome = new ArrayList<>();
        author.resetPassword(password, new MMPasswordChangeCallback() {
            @Override
            public void success() {
                outcome.add("success");
            }

            @Override
            public void failed(String reason) {
                outcome.add(reason);
            }
        });
        // Runs the main looper's pending tasks so the callback has run before the outcome is read;
        // if no callback fired, get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome.get(0);
    }

    @Test
    public void settingsRulesAndTheDomain() throws Exception {
        MMServerConnection conn = new MMServerConnection(BASE, "alice", "alice-pw", "home-alice");
        MMAuthor alice = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        assertEquals("https://assistant.example.test/va", alice.getProperty("assistant.server.url"));
        assertNull(alice.getProperty("no.such.setting"));

        alice.addReplacementRule("bp", "blood pressure");
        alice.addReplacementRule("hr", "heart rate");
        // Deleting "HR" removes the rule added as "hr", so the match ignores case.
        alice.deleteReplacementRule("HR");
        alice.saveSettings();
        assertEquals("blood pressure", alice.listReplacementRules().get("bp"));
        assertNull(alice.listReplacementRules().get("hr"));
        List<String> stored = new ArrayList<>();
        // Each replacement rule row holds the author, source text and target text; only alice's
        // rows are collected.
        for (String[] r : host.server.rows("replacement rules"))
            if (r[0].equals("author-alice"))
                stored.add(r[1] + "=" + r[2]);
        assertEquals(List.of("bp=blood pressure"), stored);

        // the specialty RAD wins over DD.domainName, through the maps stored from the server
        MMInteractive.getInstance().configure(conn);
        SpecialtyMapsByLanguageAndVersion maps = SpecialtyMapTransferTask.getVersionedMapsFromCds(conn.getServerConnection(), MMSpecialtyMap.locale);
        maps.writeVersionedMapsForLocale(MMInteractive.getInstance().mStorageManager, MMSpecialtyMap.locale);
        assertEquals("radiology", alice.authorDomain(conn));
        assertEquals(0.87f, alice.getQScore(conn), 1e-6);
    }

    @Test
    public void theAuthorLocaleIsTheAuthorsLanguageOnTheServer() throws Exception {
        // bob's author has a language of its own; alice's is the CDS home's
        assertEquals("de-DE", login("bob", "bob-pw", "").getAuthorLocale());
        MMAuthor alice = login("alice", "alice-pw", "home-alice");
        assertEquals("en-US", alice.getAuthorLocale());

        // with no language at any of its levels, en_us
        List<String[]> home = new ArrayList<>();
        // Keeps every home setting except language, then replaces the home's rows with that list.
        for (String[] r : host.server.rows("settings"))
            if (r[0].equals("cds-home-0001") && !r[1].equals("language"))
                home.add(r);
        host.server.replaceRows("settings", "cds-home-0001", home);
        // The fallback is lower case with an underscore, unlike the server's "en-US".
        assertEquals("en_us", alice.getAuthorLocale());
    }
}
