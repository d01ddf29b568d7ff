/* Stand-in (not product code) for the CAPD server (clinical documentation alerts): a loopback-only
 * HTTP server for tests and the README example. It answers only from what clients sent it. */
package capd;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

public final class CapdStandInServer {
    /** Terms needing more specificity: term, advice, then the words that resolve it. */
    private static final String[][] TERMS = {
        {"diabetes", "Specify the type of diabetes and its control", "type 1", "type 2"},
        {"pneumonia", "Specify the causative organism of the pneumonia", "bacterial", "viral"},
        {"fracture", "Specify the site and laterality of the fracture", "left", "right"},
        {"anemia", "Specify the type of anemia", "iron deficiency", "b12"},
        {"heart failure", "Specify the type and acuity of heart failure", "systolic", "diastolic"},
    };
    private static final Pattern LITERAL = Pattern.compile("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

    private static final class Session {
        String conversationId;
        Object parameters;
        Map<String, Object> state; // body of the last processed state
        List<Object> alerts = List.of(); // computed from that state's sections
        long lastRequestId;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Map<String, Object>> analytics = new ArrayList<>();
    private int nextSession = 1;
    private volatile boolean refusing;

    public CapdStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** While true, every request is answered 503 (to exercise the client's error path). */
    public void setRefusing(boolean refusing) { this.refusing = refusing; }

    public List<Map<String, Object>> getAnalytics() { synchronized (analytics) { return new ArrayList<>(analytics); } }

    public static void main(String[] args) throws IOException {
        CapdStandInServer s = new CapdStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("CAPD stand-in listening on 127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex; InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), UTF_8);
            try {
                if (refusing) send(ex, 503, error("refusing requests"));
                else route(ex, ex.getRequestMethod(), body);
            } catch (IllegalArgumentException e) {
                send(ex, 400, error(e.getMessage()));
            } catch (RuntimeException e) {
                send(ex, 500, error(String.valueOf(e)));
            }
        }
    }

    private void route(HttpExchange ex, String method, String body) throws IOException {
        List<String> p = List.of(ex.getRequestURI().getPath().substring(1).split("/", -1)); // ids decoded
        String want = p.equals(List.of("sessions")) || p.equals(List.of("analytics")) ? "POST"
                : p.size() == 2 && p.get(0).equals("sessions") ? "DELETE"
                : p.size() == 3 && p.get(0).equals("sessions") && p.get(2).equals("state") ? "POST"
                : p.size() == 3 && p.get(0).equals("sessions") && p.get(2).equals("alerts") ? "GET" : null;
        if (want == null) {
            send(ex, 404, error("no such resource: " + ex.getRequestURI().getPath()));
        } else if (!method.equals(want)) {
            send(ex, 405, error("method not allowed: " + method));
        } else if (p.get(0).equals("analytics")) {
            if (!(parseJson(body) instanceof List<?> events))
                throw new IllegalArgumentException("expected a JSON array");
            List<Map<String, Object>> add = new ArrayList<>();
            for (Object e : events) add.add(asObject(e, "analytics event"));
            synchronized (analytics) { analytics.addAll(add); }
            send(ex, 204, null);
        } else if (p.size() == 1) {
            send(ex, 201, writeJson(Map.of("sessionId", startSession(body))));
        } else synchronized (sessions) {
            Session s = sessions.get(p.get(1));
            if (s == null) {
                send(ex, 404, error("unknown session: " + p.get(1)));
            } else if (p.size() == 2) {
                sessions.remove(p.get(1));
                send(ex, 204, null);
            } else if (want.equals("POST")) {
                long requestId = requestId(ex.getRequestURI().getRawQuery());
                Map<String, Object> state = asObject(parseJson(body), "state");
                List<Object> alerts = alerts(state.get("sections")); // also validates the sections
                if (requestId > s.lastRequestId) { // an older or repeated requestId changes nothing
                    s.state = state;
                    s.alerts = alerts;
                    s.lastRequestId = requestId;
                }
                send(ex, 202, "{}");
            } else {
                send(ex, 200, writeJson(obj("requestId", s.lastRequestId, "alerts", s.alerts)));
            }
        }
    }

    private String startSession(String body) {
        Map<String, Object> req = asObject(parseJson(body), "session request");
        Session s = new Session();
        s.parameters = req.getOrDefault("parameters", Map.of());
        if (!(req.get("conversationId") instanceof String id) || !(s.parameters instanceof Map)) {
            throw new IllegalArgumentException("need a string conversationId and an object of parameters");
        }
        s.conversationId = id;
        synchronized (sessions) {
            sessions.put("s" + nextSession, s);
            return "s" + nextSession++;
        }
    }

    private static long requestId(String query) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String v = kv.startsWith("requestId=") ? kv.substring(10) : "";
            if (v.matches("[0-9]{1,18}") && Long.parseLong(v) > 0) return Long.parseLong(v);
        }
        throw new IllegalArgumentException("missing or invalid requestId");
    }

    private static List<Object> alerts(Object sections) {
        if (!(sections instanceof List<?> list)) throw new IllegalArgumentException("sections must be an array");
        List<Object> out = new ArrayList<>();
        for (Object o : list) {
            Map<String, Object> sec = asObject(o, "section");
            if (!(sec.get("index") instanceof Long) || !(sec.get("text") instanceof String text))
                throw new IllegalArgumentException("each section needs an integer index and a string text");
            for (String[] t : TERMS) {
                Matcher m = word(t[0]).matcher(text);
                if (!m.find() || Arrays.stream(t, 2, t.length).anyMatch(w -> word(w).matcher(text).find())) continue;
                out.add(obj("alertId", t[0] + "@" + sec.get("index"), "type", "specificity", "title", t[1],
                        "sectionIndex", sec.get("index"), "evidence", m.group()));
            }
        }
        return out;
    }

    /** Case-insensitive whole-word pattern; a space in the phrase matches any run of whitespace. */
    private static Pattern word(String phrase) {
        return Pattern.compile("\\b" + String.join("\\s+", phrase.split(" ")) + "\\b", Pattern.CASE_INSENSITIVE);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asObject(Object o, String what) {
        if (!(o instanceof Map)) throw new IllegalArgumentException(what + " must be a JSON object");
        return (Map<String, Object>) o;
    }

    private static String error(String message) {
        return writeJson(Map.of("error", message));
    }

    /** Sends a JSON response; a null body means none (204). The exchange is closed by handle(). */
    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, json == null ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- minimal JSON: parse into Map/List/String/Long/Double/Boolean/null, and write back ----

    private static Object parseJson(String s) {
        int[] pos = {0};
        Object v = parseValue(s, pos);
        if (peek(s, pos) != 0) throw new IllegalArgumentException("trailing characters in JSON at " + pos[0]);
        return v;
    }

    /** Skips whitespace; returns the next character without consuming it, or 0 at the end. */
    private static char peek(String s, int[] pos) {
        while (pos[0] < s.length() && " \t\r\n".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
        return pos[0] < s.length() ? s.charAt(pos[0]) : 0;
    }

    /** Consumes the next non-blank character, which must be one of {@code allowed}. */
    private static char expect(String s, int[] pos, String allowed) {
        char c = peek(s, pos);
        if (c == 0 || allowed.indexOf(c) < 0)
            throw new IllegalArgumentException("bad JSON at " + pos[0] + ", expected " + allowed);
        pos[0]++;
        return c;
    }

    private static Object parseValue(String s, int[] pos) {
        char c = expect(s, pos, "{[\"tfn-0123456789");
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            if (expect(s, pos, "\"}") == '}') return m;
            do {
                String key = parseString(s, pos);
                expect(s, pos, ":");
                m.put(key, parseValue(s, pos));
            } while (expect(s, pos, ",}") == ',' && expect(s, pos, "\"") == '"');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            if (peek(s, pos) == ']') { pos[0]++; return l; }
            do l.add(parseValue(s, pos)); while (expect(s, pos, ",]") == ',');
            return l;
        }
        if (c == '"') return parseString(s, pos);
        Matcher m = LITERAL.matcher(s).region(--pos[0], s.length());
        if (!m.lookingAt()) throw new IllegalArgumentException("bad JSON value at " + pos[0]);
        pos[0] = m.end();
        String t = m.group();
        if (t.equals("null")) return null;
        if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
        return t.matches("-?\\d{1,18}") ? Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    /** Reads a string whose opening quote was already consumed. */
    private static String parseString(String s, int[] pos) {
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = pos[0] < s.length() ? s.charAt(pos[0]++) : 0;
            if (c == '"') return b.toString();
            if (c < 0x20) throw new IllegalArgumentException("unterminated JSON string or control character in it");
            if (c != '\\') { b.append(c); continue; }
            int e = pos[0] < s.length() ? "\"\\/bfnrtu".indexOf(s.charAt(pos[0]++)) : -1;
            if (e >= 0 && e < 8) b.append("\"\\/\b\f\n\r\t".charAt(e));
            else if (e == 8 && pos[0] + 4 <= s.length() && s.substring(pos[0], pos[0] + 4).matches("[0-9a-fA-F]{4}"))
                b.append((char) Integer.parseInt(s.substring(pos[0], pos[0] += 4), 16));
            else throw new IllegalArgumentException("bad escape in JSON string at " + pos[0]);
        }
    }

    private static String writeJson(Object v) {
        if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) return String.valueOf(v);
        if (v instanceof Number n) return Double.isFinite(n.doubleValue()) ? String.valueOf(n.doubleValue()) : "null";
        if (v instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> writeJson(String.valueOf(e.getKey())) + ":" + writeJson(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof List<?> l)
            return l.stream().map(CapdStandInServer::writeJson).collect(Collectors.joining(",", "[", "]"));
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
