/*
 * Reads account status and password policy through MMUserAccountStatusManager against the CDS
 * server that MobileHost starts. Each manager is built from an MMAuthor over a connection whose
 * location is empty. The first test checks expiry states, grace logins and contact data per user
 * and for an account without data. The second checks user and admin policy defaults and shows that
 * an account's own setting overrides the server's. It also checks how recorded password-change
 * attempts rewrite the server's stored preferences.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMUserAccountStatusManagerTest {
    private static final String BASE = "https://cds-status.example.test/cds";

    @Rule
    public MobileHost host = new MobileHost(BASE);

    private static MMUserAccountStatusManager manager(String user, String authorOid) {
        // Each user's password is the user name plus -pw, and the empty location is passed through
        // as is.
        MMServerConnection conn = new MMServerConnection(BASE, user, user + "-pw", "");
        return new MMAuthor(user, authorOid, null, conn).getUserAccountStatusManager(conn);
    }

    /**
     * Scans the server's preference rows for the user, matching the name in column 1 and returning
     * column 3, or null when no row matches.
     */
    private String preference(String user, String name) {
        for (String[] p : host.server.preferences(user))
            if (p[1].equals(name))
                return p[3];
        return null;
    }

    @Test
    public void passwordStatusFromTheAccountsPreferences() {
        MMAuthenticationStatus alice = manager("alice", "author-alice").getUserAccountSettings("alice", true, false).getStatus();
        assertEquals(MMAuthenticationStatus.PasswordExpiration.NotExpired, alice.getPasswordExpiration());
        assertTrue(alice.isAccountEnabled());

        MMUserAccountSettings bob = manager("bob", "author-bob").getUserAccountSettings("bob", true, false);
        assertTrue(bob.isSuccessfullyContactedServer());
        assertEquals("bob@example.test", bob.getEmailPrimary());
        assertEquals(MMAuthenticationStatus.PasswordExpiration.WithinGracePeriod, bob.getStatus().getPasswordExpiration());
        // bob has two grace logins here; the next test's failed change leaves 1 stored, which
        // matches that count.
        assertEquals(2, bob.getStatus().getGraceLogins());

        MMAuthenticationStatus dave = manager("dave", "cds-home-0001").getUserAccountSettings("dave", true, false).getStatus();
        assertEquals(MMAuthenticationStatus.PasswordExpiration.RequiredImmediately, dave.getPasswordExpiration());
        assertEquals(new Date(Integer.MIN_VALUE), dave.getExpirationDate());

        // an account the server doesn't know: reachable, no data, not expired
        MMUserAccountSettings nobody = manager("alice", "author-alice").getUserAccountSettings("nobody", true, false);
        assertFalse(nobody.isSuccessfullyContactedServer());
        assertEquals(MMAuthenticationStatus.PasswordExpiration.NotExpired, nobody.getStatus().getPasswordExpiration());
    }

    @Test
    public void policyDefaultsForUsersAndAdminsAndRecordedAttempts() {
        MMUserAccountStatusManager m = manager("bob", "author-bob");
        MMUserDefaults user = m.getHierarchicalUserDefaults(false);
        assertFalse(user.isRequireComplexPassword());
        assertEquals(6, user.getMinPasswordLength());
        assertEquals(3, user.getReuseLimit());
        assertEquals(90, user.getExpireInDays());
        // Passing true asks for the admin policy, which requires complex passwords and a minimum
        // length of 10 instead of 6.
        MMUserDefaults admin = m.getHierarchicalUserDefaults(true);
        assertTrue(admin.isRequireComplexPassword());
        assertEquals(10, admin.getMinPasswordLength());
        // alice's own setting is nearer than the server's
        assertEquals(8, manager("alice", "author-alice").getHierarchicalUserDefaults(false).getMinPasswordLength());

        // a failed change uses up a grace login; a change resets them and the expiry
        m.recordChangePasswordAttempt(false, false, user);
        assertEquals("1", preference("bob", "WAC.graceLoginRemaining"));
        m.recordChangePasswordAttempt(true, false, user);
        assertEquals("3", preference("bob", "WAC.graceLoginRemaining"));
        assertTrue(preference("bob", "PasswordExpirationDate").compareTo("2026") > 0);
    }
}
