package com.talmezo.cds.cdslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import anymodal.cdslib.CdsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerConnectionTest {
    private static final String BASE = "https://cds.example.test/cds";
    private static final Path DATA = Path.of("stubs/cds-server.txt");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<CdsServer> servers = new ArrayList<>();

    @After
    public void stop() {
        servers.forEach(CdsServer::stop);
    }

    private void start(String address, Path data) throws Exception {
        servers.add(CdsServer.start(address, data));
    }

    /** Records the events it gets (a private class: the bridge reaches it too). */
    private static class Events implements IServerConnectionListener {
        final List<String> seen = new ArrayList<>();

        public void accessTokenRefreshed(IServerConnection source) {
            seen.add("token " + source.getAccessTokenAsString());
        }

        public void connectionFailed(IServerConnection source, String reason) {
            seen.add("failed " + reason);
        }
    }

    @Test
    public void endpointsTokensVersionAndHomeFromTheServer() throws Exception {
        start(BASE, DATA);
        ServerConnection c = new ServerConnection(BASE + "/", "general-hospital", "alice", "alice-pw", "dictation-app", "app-secret-1");
        Events events = new Events();
        c.addListener(events);
        c.addListener(events);

        assertEquals(BASE + "/media", c.getMediaEndpoint());
        assertEquals(BASE + "/usermanager", c.getUserManagerEndpoint());
        assertEquals(BASE, c.getRedirectedEndpoint());
        c.setBaseEndpoint("https://cds2.example.test");
        assertEquals("https://cds2.example.test/jobcontrol", c.getJobControlEndpoint());
        c.setBaseEndpoint(BASE);

        c.checkAndUpdateAccessToken();
        String first = c.getAccessTokenAsString(), firstRefresh = c.getRefreshTokenAsString();
        assertFalse(first.isEmpty());
        c.checkAndUpdateAccessToken(); // still valid: kept
        assertEquals(first, c.getAccessTokenAsString());
        c.triggerTokenRefresh();
        assertNotEquals(first, c.getAccessTokenAsString());
        assertNotEquals(firstRefresh, c.getRefreshTokenAsString());
        c.setAccessToken("not-issued"); // unknown to the server: renewed
        c.checkAndUpdateAccessToken();
        assertEquals(3, events.seen.size());
        assertEquals("token " + c.getAccessTokenAsString(), events.seen.get(2));

        assertEquals("10.4.2.118", c.getServerCodeVersion(c.getSystemInfoEndpoint()).toString());
        assertEquals("home-alice", c.getCdsHome().toString());
        c.setGlobalCdsHome("home-global");
        assertEquals("home-global", ObjectIdTools.toString(c.getCdsHome()));
        assertTrue(c.isUaaAvailable());
        assertFalse(c.isServerRedirecting());
    }

    @Test
    public void refusalsAndRedirection() throws Exception {
        String old = "https://old.example.test/cds";
        Path redirecting = tmp.newFile("old.txt").toPath();
        Files.writeString(redirecting, Files.readString(DATA).replace("redirect =", "redirect = " + BASE)
                .replace("tokenLifetimeSeconds = 3600", "tokenLifetimeSeconds = 0"));
        start(old, redirecting);
        start(BASE, DATA);

        ServerConnection c = new ServerConnection(old, "", "carol", "carol-pw");
        Events events = new Events();
        c.addListener(events);
        assertTrue(c.isServerRedirecting());
        assertEquals(BASE + "/dictation", c.getInteractiveDictationEndpoint());
        c.checkAndUpdateAccessToken();
        assertEquals("", c.getAccessTokenAsString());
        assertEquals(List.of("failed account of carol is disabled"), events.seen);
        c.setCdsRedirectEnabled(false);
        assertEquals(old + "/dictation", c.getInteractiveDictationEndpoint());
        c.setUserName("bob");
        c.setPassword("bob-pw");
        c.checkAndUpdateAccessToken();
        String expired = c.getAccessTokenAsString(); // the old server's tokens expire at once
        c.checkAndUpdateAccessToken();
        assertNotEquals(expired, c.getAccessTokenAsString());

        c.setBaseEndpoint("https://nowhere.example.test");
        assertNull(c.getServerCodeVersion(c.getBaseEndpoint()));
        assertEquals("failed no CDS server at https://nowhere.example.test", events.seen.get(3));
    }
}
