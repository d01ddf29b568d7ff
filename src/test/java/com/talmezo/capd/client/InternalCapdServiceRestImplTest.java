package com.talmezo.capd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import capd.CapdStandInServer;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.utils.CallbackFunction;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class InternalCapdServiceRestImplTest {
    /**
     * The client runs its callbacks on this pool; shutdownNow after each test stops any call still
     * pending.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    private static <T> CallbackFunction<T> into(CompletableFuture<T> f) {
        return f::complete;
    }

    private static <T> CallbackFunction<InternalCapdErrorDetails> fail(CompletableFuture<T> f) {
        // A failure is turned into an AssertionError carrying the description and the response
        // code, so await throws it instead of returning.
        return e -> f.completeExceptionally(new AssertionError(e.getDescription() + " " + e.getResponseCode()));
    }

    private static <T> T await(CompletableFuture<T> f) throws Exception {
        // The 10-second limit turns a lost callback into a failed test instead of a hang.
        return f.get(10, TimeUnit.SECONDS);
    }

    /** A whole exchange with the server, the alerts coming back through the callbacks. */
    @Test
    public void wholeCapdExchange() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports.
        CapdStandInServer server = new CapdStandInServer(0);
        try {
            InternalCapdServiceRestImpl capd = new InternalCapdServiceRestImpl("127.0.0.1", new CapdUsername("drsmith"), "p1", server.getPort(), executor);
            Map<String, String> params = new HashMap<>();
            params.put("mmCapdPatientId", "MRN-7");
            params.put("mmCapdEncounterId", "ENC-9");

            CompletableFuture<String> started = new CompletableFuture<>();
            capd.startSession("conv-1", params, into(started), fail(started));
            // The session id returned here is passed to every later call of the session.
            String sessionId = await(started);

            CompletableFuture<Map<String, String>> context = new CompletableFuture<>();
            capd.submitReasoningContext(sessionId, params, into(context), fail(context));
            assertEquals(params, await(context));

            CompletableFuture<Void> submitted = new CompletableFuture<>();
            capd.submitApplicationState(sessionId, Arrays.asList(new CapdSection("History", "Type 2 diabetes, now pneumonia."),
                    new CapdSection("Exam", "Fracture of the left wrist. Anemia.")), into(submitted), fail(submitted));
            await(submitted);

            CompletableFuture<List<CapdAlert>> alerts = new CompletableFuture<>();
            capd.getMostRecentAlerts(sessionId, into(alerts), fail(alerts));
            List<String> ids = new ArrayList<>();
            for (CapdAlert a : await(alerts))
                ids.add(a.getAlertId());
            // Only these two ids come back, in this order; the other conditions named in the
            // sections give no alert.
            assertEquals(Arrays.asList("pneumonia@0", "anemia@1"), ids);

            CompletableFuture<Void> ended = new CompletableFuture<>();
            capd.endSession(sessionId, into(ended), fail(ended));
            await(ended);
            // The analytics arrive after endSession completes, so the list is polled every 20 ms
            // for up to 5 s until it holds two entries.
            long deadline = System.currentTimeMillis() + 5000;
            while (server.getAnalytics().size() < 2 && System.currentTimeMillis() < deadline)
                Thread.sleep(20);
            // The first analytics entry carries the encounter and patient ids taken from the
            // session parameters.
            assertEquals("ENC-9", server.getAnalytics().get(0).get("patientEncounterId"));
            assertEquals("MRN-7", server.getAnalytics().get(0).get("patientMrn"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedRequestReachesTheFailureCallback() throws Exception {
        CapdStandInServer server = new CapdStandInServer(0);
        try {
            server.setRefusing(true);
            InternalCapdServiceRestImpl capd = new InternalCapdServiceRestImpl("127.0.0.1", new CapdUsername("u"), "p", server.getPort(), executor);
            CompletableFuture<InternalCapdErrorDetails> failed = new CompletableFuture<>();
            // The callbacks are swapped here: success fails the future, and the failure details
            // complete it.
            capd.startSession("c", new HashMap<>(), s -> failed.completeExceptionally(new AssertionError(s)), into(failed));
            assertEquals(503, await(failed).getResponseCode());
        } finally {
            server.stop();
        }
    }

    /** Answers each GET with the given bodies in turn, counting them, and any other request with 204. */
    private static HttpServer alertServer(AtomicInteger gets, String... bodies) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            if (!exchange.getRequestMethod().equals("GET")) {
                // A length of -1 sends 204 with no body; endSession and any other request that is
                // not a GET take this path.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            // Math.min repeats the last body once all are used; with five bodies, the sixth and
            // later GETs get index 4. Every GET is counted, so gets tells how many polls reached
            // the server.
            byte[] body = bodies[Math.min(gets.getAndIncrement(), bodies.length - 1)].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    private static List<CapdAlert> poll(InternalCapdServiceRestImpl capd) throws Exception {
        CompletableFuture<List<CapdAlert>> f = new CompletableFuture<>();
        capd.getMostRecentAlerts("s1", into(f), fail(f));
        return await(f);
    }

    @Test
    public void staleAndUnreadableAnswersAndDebouncedPolls() throws Exception {
        AtomicInteger gets = new AtomicInteger();
        HttpServer http = alertServer(gets,
                "{\"alerts\":[]}",
                "{\"requestId\":1,\"alerts\":[{\"alertId\":\"a\",\"title\":\"A\"}]}",
                "{\"requestId\":1,\"alerts\":[{\"alertId\":\"b\",\"title\":\"B\"}]}",
                "{\"requestId\":\"x\"}",
                "{\"requestId\":1,\"alerts\":[]}");
        try {
            InternalCapdServiceRestImpl capd = new InternalCapdServiceRestImpl("127.0.0.1", new CapdUsername("u"), "p", http.getAddress().getPort(), executor);
            // The private field submitId is set to 1, the requestId that the later bodies carry.
            java.lang.reflect.Field submitId = InternalCapdServiceRestImpl.class.getDeclaredField("submitId");
            submitId.setAccessible(true);
            submitId.setInt(capd, 1);

            // The first body has no requestId, and the poll yields null.
            assertNull(poll(capd));
            assertEquals("a", poll(capd).get(0).getAlertId());
            // The third body lists alert "b" under the same requestId, yet the poll still yields
            // "a".
            assertEquals("a", poll(capd).get(0).getAlertId());

            CompletableFuture<InternalCapdErrorDetails> failed = new CompletableFuture<>();
            capd.getMostRecentAlerts("s1", a -> failed.completeExceptionally(new AssertionError(a)), into(failed));
            // A requestId of "x" cannot be read as a number; the JSONException reaches the failure
            // callback.
            assertTrue(await(failed).getException() instanceof org.json.JSONException);

            CompletableFuture<List<CapdAlert>> first = new CompletableFuture<>();
            CompletableFuture<List<CapdAlert>> last = new CompletableFuture<>();
            capd.getMostRecentAlerts("s1", into(first), fail(first));
            capd.getMostRecentAlerts("s1", into(last), fail(last));
            await(last);
            // Four earlier polls plus one here make 5, so the two polls in a row made only one GET
            // between them, and the first one never completes.
            assertEquals(5, gets.get());
            assertTrue(!first.isDone());

            // after the session ends, a stale answer gives none of its alerts
            capd.endSession("s1", v -> { }, e -> { });
            // After endSession, the poll gets the last body again (index min(5, 4) = 4), with
            // requestId 1 and no alerts, and yields null.
            assertNull(poll(capd));
        } finally {
            http.stop(0);
        }
    }
}
