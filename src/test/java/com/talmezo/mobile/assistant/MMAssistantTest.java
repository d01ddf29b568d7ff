/*
 * Exercises MMAssistant against an AssistantStandInServer on a free port, logged in through an
 * MMServerConnection to the CDS server that MobileHost runs. Before each test the assistant is
 * reset and wired to that server, connection and author, and to a proxy delegate that logs each
 * callback's name and arguments into heard. Helpers start a session, send text and wait with
 * await, which pumps the main looper until a callback appears. The tests cover a full
 * conversation, token renewal, session expiry after a restart, server-sent grammars and word
 * classes applied through MMInteractive, and spoken assistant capture.
 */
package com.talmezo.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import assistant.AssistantStandInServer;
import com.talmezo.mobile.MMAuthor;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MobileHost;
import com.talmezo.mobile.MMRecognizerConnectionType;
import com.talmezo.mobile.MMServerConnection;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMAssistantTest {
    private static final String CDS = "https://cds-assistant.example.test/cds";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public MobileHost host = new MobileHost(CDS);

    private AssistantStandInServer server;
    private MMAssistant assistant;
    private MMServerConnection conn;
    private MMAuthor author;
    /**
     * Callbacks may arrive off the test thread, so the list is synchronized, and every stream over
     * it holds the list's lock, as iterating a synchronized list requires.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        // Port 0 leaves the choice of port to the server; port() reads it back later for the
        // restart.
        server = AssistantStandInServer.start(0);
        conn = new MMServerConnection(CDS, "alice", "alice-pw", "home-alice");
        author = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");
        MMAssistant.reset();
        assistant = MMAssistant.getInstance();
        assistant.setAssistantUrl(new URL(server.url()));
        assistant.setServerConnection(conn);
        assistant.setAuthor(author);
        assistant.setDelegate((MMAssistantDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MMAssistantDelegate.class}, (proxy, method, args) -> {
                    // Entries look like newResults[...], and heardStart matches on that prefix.
                    heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, idling the main looper each round; the
        // final assert fails with "timed out" if done never holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private boolean heardStart(String prefix) {
        synchronized (heard) {
            return heard.stream().anyMatch(h -> h.startsWith(prefix));
        }
    }

    private void startSession() throws InterruptedException {
        final List<String> done = new ArrayList<>();
        assistant.startSession(v -> done.add("started"), e -> done.add("error " + e));
        await(() -> !done.isEmpty());
        // Exactly one callback, the success one, must arrive; an error callback would show up as
        // "error" plus its argument.
        assertEquals(List.of("started"), done);
    }

    private String send(String text) throws InterruptedException {
        final List<String> done = new ArrayList<>();
        assistant.sendText(text, v -> done.add("sent"), e -> done.add("error " + e));
        await(() -> !done.isEmpty());
        return done.get(0);
    }

    @Test
    public void aConversationSendsTextGetsItsResultAndCloses() throws Exception {
        startSession();
        String id = assistant.getSessionId();
        assertEquals("sent", send("Order a chest x-ray"));
        await(() -> heardStart("newResults"));
        synchronized (heard) {
            String results = heard.stream().filter(h -> h.startsWith("newResults")).findFirst().get();
            assertTrue(results, results.contains("Order a chest x-ray") && results.contains("order"));
        }
        final List<String> closed = new ArrayList<>();
        assistant.closeSession(v -> closed.add("closed"), e -> closed.add("error " + e));
        await(() -> !closed.isEmpty());
        assertEquals("closed", closed.get(0));
        // Closing is checked on the server as a DELETE on the session id read before sending.
        assertTrue(server.requests().contains("DELETE api/conversation/" + id));
    }

    @Test
    public void anExpiredTokenIsRenewedOnceAndALostConversationExpires() throws Exception {
        startSession();
        server.revokeTokens();
        assertEquals("sent", send("first"));
        long logins = server.requests().stream().filter(r -> r.equals("POST api/authenticate")).count();
        // Two authentications: the one at session start and a single renewal after the tokens were
        // revoked.
        assertEquals(2, logins);

        // a restarted server knows neither the token nor the conversation
        int port = server.port();
        // Restarting on the same port keeps the assistant's URL valid while the server's state
        // starts empty.
        server.stop();
        server = AssistantStandInServer.start(port);
        // Both outcomes are logged to heard, but the test waits for the delegate's sessionExpired
        // instead.
        assistant.sendText("second", v -> heard.add("sent"), e -> heard.add("error " + e));
        await(() -> heardStart("sessionExpired"));
    }

    /** A connected MMInteractive and a session whose server sent a grammar (one rule names the word class <test>) and the class's words. */
    private void sessionWithAServerGrammar() throws Exception {
        // MMInteractive is configured, prepared and connected, in that order, before the session
        // starts.
        MMInteractive.getInstance().configure(conn);
        MMInteractive.getInstance().prepareSessionForAuthor(author, "en_US", MMRecognizerConnectionType.mmRecognizerConnectionRemote);
        MMInteractive.getInstance().connect();
        startSession();
        String id = assistant.getSessionId();
        // The orders grammar has a public rule, order <test>, that sets commandId to order, and a
        // show rule that ends in potassium or sodium.
        server.sendGrammarsChanged(id, Map.of("orders", "#JSGF V1.0;\ngrammar orders;\npublic <order> = order <test> { this.commandId = 'order' };\npublic <show> = show me the latest (potassium | sodium);\n"), Set.of());
        server.sendWordClassesChanged(id, Map.of("test", List.<String[]>of(new String[] {"cxr", "chest x-ray", "chest x ray"},
                new String[] {"ua", "urinalysis", "urinalysis"})), Set.of());
        // Both changes are sent to the session, and the method returns only after the delegate has
        // logged both applied callbacks.
        await(() -> heardStart("grammarsApplied") && heardStart("wordClassesApplied"));
    }

    @Test
    public void serverGrammarAndWordChangesAreAppliedThroughMMInteractive() throws Exception {
        MobileHost.speak(tmp.getRoot(), "order chest x ray");
        sessionWithAServerGrammar();
        final List<String> fields = Collections.synchronizedList(new ArrayList<>());
        // Each interactiveResult is logged as the field name from args[1] followed by the result's
        // text from args[0].
        MMInteractive.getInstance().delegate = (com.talmezo.mobile.MMInteractiveProtocol) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {com.talmezo.mobile.MMInteractiveProtocol.class}, (proxy, method, args) -> {
                    if (method.getName().equals("interactiveResult"))
                        fields.add((String) args[1] + " " + ((com.talmezo.mobile.MMResultObject) args[0]).getText());
                    return null;
                });
        assistant.addDynamicConcepts();
        // After addDynamicConcepts, orders is one of MMInteractive's fields; removeDynamicConcepts
        // below takes it away again.
        assertTrue(Arrays.asList(MMInteractive.getInstance().listAllFields()).contains("orders"));
        MMInteractive.getInstance().startRecording();
        await(() -> !fields.isEmpty());
        assertEquals("orders order chest x ray", fields.get(0));
        assistant.removeDynamicConcepts();
        assertTrue(!Arrays.asList(MMInteractive.getInstance().listAllFields()).contains("orders"));
    }

    @Test
    public void assistantCaptureSendsTheUtteranceAfterTheWakeWordAsSpeech() throws Exception {
        MobileHost.speak(tmp.getRoot(), "show me the latest sodium");
        sessionWithAServerGrammar();

        assistant.startAssistantCapture("corr-1");
        // Waits for both the results and the capture stop; the start callback is then only checked
        // to have happened.
        await(() -> heardStart("newResults") && heardStart("assistantCaptureStopped"));
        assertTrue(heardStart("assistantCaptureStarted"));
        synchronized (heard) {
            String results = heard.stream().filter(h -> h.startsWith("newResults")).findFirst().get();
            // The string corr-1 passed to startAssistantCapture comes back in the results next to
            // the utterance.
            assertTrue(results, results.contains("show me the latest sodium") && results.contains("corr-1"));
        }
        assertTrue(server.requests().contains("POST api/conversation/" + assistant.getSessionId() + "/pipeline"));
    }
}
