/*
 * Checks MMServerConnection against the CDS server that MobileHost runs at BASE. The same server,
 * login, password and location give back the same IServerConnection, while a different location or
 * a new password gives a new one. Both the password rebuild and updatePassword keep the CDS home.
 * The token constructor switches to UAA, and each proxy setter is read back, including through the
 * underlying connection.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talmezo.cds.cdslib.IServerConnection;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMServerConnectionTest {
    private static final String BASE = "https://cds-connection.example.test/cds";

    /**
     * Before each test the rule initializes the SDK, grants RECORD_AUDIO and starts the CDS server
     * at BASE, and it stops the server afterwards.
     */
    @Rule
    public MobileHost host = new MobileHost(BASE);

    @Test
    public void connectionsAreCachedPerServerLoginAndLocationAndKeepTheirHome() {
        MMServerConnection alice = new MMServerConnection(BASE, "alice", "alice-pw", "home-alice");
        IServerConnection shared = alice.getServerConnection();
        assertSame(shared, new MMServerConnection(BASE, "alice", "alice-pw", "home-alice").getServerConnection());
        // Only the location differs from the line above, and that alone gives a separate
        // connection.
        assertNotSame(shared, new MMServerConnection(BASE, "alice", "alice-pw", "north").getServerConnection());
        String token = alice.getAccessToken();
        assertTrue(token, token.startsWith("at.alice."));
        // The password form reports UAA as supported but not in use; the token form below makes
        // isUsingUAA true.
        assertTrue(alice.supportsUAA());
        assertFalse(alice.isUsingUAA());

        // a new password rebuilds the cached connection, which keeps its CDS home
        MMServerConnection changed = new MMServerConnection(BASE, "alice", "new-pw", "home-alice");
        assertNotSame(shared, changed.getServerConnection());
        assertEquals("new-pw", changed.getServerConnection().getPassword());
        assertEquals("home-alice", changed.getServerConnection().getCdsHome().toString());
        // Setting the password back on the same object updates the connection it returns without
        // losing home-alice.
        changed.updatePassword("alice-pw");
        assertEquals("home-alice", changed.getServerConnection().getCdsHome().toString());
        assertEquals("alice-pw", changed.getServerConnection().getPassword());

        // the token form: UAA in use, the token handed in is the one used
        MMServerConnection uaa = new MMServerConnection(BASE, token, "home-alice");
        assertTrue(uaa.isUsingUAA());
        assertEquals(token, uaa.getAccessToken());

        alice.setProxyServer("proxy.example.test");
        alice.setProxyPort(3128);
        alice.setProxyUserName("p");
        alice.setProxyPassword("q");
        alice.setProxyAutoDetect(true);
        alice.setProxyAuthenticationScheme(MMAuthentication.mmAuthNTLM);
        assertEquals("proxy.example.test", alice.getProxyServer());
        assertEquals(3128, alice.getProxyPort());
        assertEquals("p", alice.getProxyUserName());
        assertEquals("q", alice.getProxyPassword());
        assertTrue(alice.getProxyAutoDetect());
        assertEquals(MMAuthentication.mmAuthNTLM, alice.getProxyAuthenticationScheme());
        // The scheme is set on the underlying connection and read through MMServerConnection; 99
        // is not a scheme the getter maps, so it reads back as mmAuthBasic.
        alice.getServerConnection().setProxyAuthScheme(99);
        assertEquals(MMAuthentication.mmAuthBasic, alice.getProxyAuthenticationScheme());
    }
}
