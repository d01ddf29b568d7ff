/* Stand-in (not product code) for the voice assistant server that the mobile SDK's assistant client
 * (MMAssistantImplementedRepository) talks to: a loopback-only HTTP server for tests and examples.
 * It answers api/authenticate (a bearer token), api/authenticated, api/conversation (create, check,
 * close), api/conversation/{id}/pipeline (textToIntent; the result comes as a server-sent
 * textToIntentSubtaskCompleted event built from the input text), api/conversation/{id}/events (GET:
 * the server-sent event stream; POST: client events, recorded), api/convertImmediateConcepts (the
 * concepts sent, as a recognizer configuration) and api/textToSpeech/ (silent WAV as long as the
 * text). Every answer is computed from what the client sent; tests push grammarsChanged and
 * wordClassesChanged events with the send... methods and force a 401 with revokeTokens(). */
package assistant;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AssistantStandInServer {
    private static final String END = new String("end of stream"); // compared by identity
    private static final int TTS_RATE = 8000, TTS_MS_PER_CHAR = 50;

    private static final class Conversation {
        final String id;
        final JSONObject created;
        final LinkedBlockingDeque<String> pending = new LinkedBlockingDeque<>(); // SSE blocks not yet written
        final List<JSONObject> events = new ArrayList<>(); // what the client POSTed to .../events
        volatile boolean open = true;
        volatile int stream; // generation of the newest event stream; older ones give way
        int nextEventId = 1;
        Conversation(String id, JSONObject created) { this.id = id; this.created = created; }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // valid token -> user name
    private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextToken = 1, nextConversation = 1;
    private volatile boolean stopped;

    private AssistantStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static AssistantStandInServer start(int port) throws IOException { return new AssistantStandInServer(port); }

    public int port() { return server.getAddress().getPort(); }

    /** The base URL the client is given; its paths ("api/...") are relative to it. */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** Ends every event stream and the server. */
    public void stop() { stopped = true; server.stop(0); executor.shutdownNow(); }

    /** Makes every token issued so far invalid: the client's next call gets a 401. */
    public void revokeTokens() { tokens.clear(); }

    /** Requests received so far, as "METHOD path" without the leading slash, e.g. "POST api/authenticate". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Events the client POSTed to the conversation ({type,timestamp,payload}), in order. */
    public List<JSONObject> events(String conversationId) {
        Conversation c = conversations.get(conversationId);
        if (c == null) return List.of();
        synchronized (c) { return new ArrayList<>(c.events); }
    }

    /** Sends a grammarsChanged event: each added name with its grammar, each removed name with null. */
    public void sendGrammarsChanged(String conversationId, Map<String, String> add, Set<String> remove) {
        JSONObject grammars = new JSONObject();
        if (remove != null) for (String name : remove) grammars.put(name, JSONObject.NULL);
        if (add != null) for (Map.Entry<String, String> e : add.entrySet()) grammars.put(e.getKey(), e.getValue());
        emit(conversation(conversationId), "grammarsChanged", new JSONObject().put("grammars", grammars));
    }

    /** Sends a wordClassesChanged event. add maps a word class to its words, each {internal, written,
     * spoken} (spoken may be null or left out; an optional fourth element is the lprob); a removed
     * class is sent with no entries. */
    public void sendWordClassesChanged(String conversationId, Map<String, List<String[]>> add, Set<String> remove) {
        JSONObject classes = new JSONObject();
        if (remove != null) for (String name : remove) classes.put(name, new JSONObject().put("entries", new JSONArray()));
        if (add != null) for (Map.Entry<String, List<String[]>> e : add.entrySet()) {
            JSONArray entries = new JSONArray();
            for (String[] w : e.getValue()) entries.put(entry(w[0], w.length > 1 ? w[1] : w[0], w.length > 2 ? w[2] : null,
                    w.length > 3 && w[3] != null ? Double.valueOf(w[3]) : null));
            classes.put(e.getKey(), new JSONObject().put("entries", entries));
        }
        emit(conversation(conversationId), "wordClassesChanged", new JSONObject().put("wordClasses", classes));
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Assistant stand-in listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private Conversation conversation(String id) {
        Conversation c = conversations.get(id);
        if (c == null || !c.open) throw new IllegalArgumentException("no open conversation " + id);
        return c;
    }

    private static JSONObject entry(String internal, String written, String spoken, Double lprob) {
        JSONObject o = new JSONObject().put("internalForm", internal).put("writtenForm", written);
        if (spoken != null) o.put("spokenForm", spoken);
        if (lprob != null) o.put("lprob", lprob.doubleValue());
        return o;
    }

    /** Queues one event block "id: n / event: type / data: {type,conversationId,timestamp,payload}". */
    private static void emit(Conversation c, String type, JSONObject payload) {
        JSONObject data = new JSONObject().put("type", type).put("conversationId", c.id)
                .put("timestamp", Instant.now().toString()).put("payload", payload);
        synchronized (c) { c.pending.add("id: " + c.nextEventId++ + "\nevent: " + type + "\ndata: " + data + "\n\n"); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            requests.add(ex.getRequestMethod() + " " + path);
            try {
                route(ex, ex.getRequestMethod(), path.replaceFirst("/$", "").split("/"), body);
            } catch (RuntimeException e) {
                send(ex, 400, new JSONObject().put("error", String.valueOf(e)));
            }
        }
    }

    private void route(HttpExchange ex, String method, String[] p, String body) throws IOException {
        String route = method + " " + String.join("/", p).replaceFirst("^api/conversation/[^/]+", "api/conversation/{id}");
        if (route.equals("POST api/authenticate")) { authenticate(ex, json(body)); return; }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (user == null) { send(ex, 401, new JSONObject().put("error", "missing or invalid bearer token")); return; }
        Conversation c = p.length > 2 && p[1].equals("conversation") ? conversations.get(p[2]) : null;
        boolean open = c != null && c.open;
        switch (route) {
            case "GET api/authenticated":
                send(ex, 200, new JSONObject().put("authenticated", true).put("username", user)); return;
            case "POST api/conversation": {
                JSONObject created = json(body);
                String id;
                synchronized (this) { id = "conversation-" + nextConversation++; }
                conversations.put(id, c = new Conversation(id, created));
                send(ex, 201, new JSONObject(created.toString()).put("id", id).put("username", user)); return;
            }
            case "GET api/conversation/{id}":
                if (open) send(ex, 200, new JSONObject(c.created.toString()).put("id", c.id).put("status", "open"));
                else send(ex, 404, new JSONObject().put("error", "no open conversation " + p[2]));
                return;
            case "DELETE api/conversation/{id}":
                if (!open) { send(ex, 404, new JSONObject().put("error", "no open conversation " + p[2])); return; }
                c.open = false;
                emit(c, "conversationClosed", new JSONObject().put("id", c.id));
                c.pending.add(END);
                send(ex, 200, new JSONObject().put("id", c.id).put("status", "closed")); return;
            case "POST api/conversation/{id}/pipeline":
                if (!open) { send(ex, 404, new JSONObject().put("error", "no open conversation " + p[2])); return; }
                pipeline(ex, c, json(body)); return;
            case "POST api/conversation/{id}/events": {
                if (!open) { send(ex, 404, new JSONObject().put("error", "no open conversation " + p[2])); return; }
                JSONObject event = json(body);
                synchronized (c) { c.events.add(event); }
                send(ex, 200, new JSONObject().put("conversationId", c.id).put("type", event.optString("type"))
                        .put("received", event.optString("timestamp"))); return;
            }
            case "GET api/conversation/{id}/events":
                if (c == null || (!open && c.pending.isEmpty())) send(ex, 404, new JSONObject().put("error", "no open conversation " + p[2]));
                else stream(ex, c);
                return;
            case "POST api/convertImmediateConcepts":
                send(ex, 200, new JSONObject().put("recognizerConfig", immediateConcepts(body))); return;
            case "GET api/textToSpeech":
                textToSpeech(ex); return;
            default:
                send(ex, 404, new JSONObject().put("error", "no such endpoint: " + route));
        }
    }

    /** username and password, or useUaa with a password (a UAA token), give a token; else 401. */
    private void authenticate(HttpExchange ex, JSONObject b) throws IOException {
        String user = b.optString("username"), password = b.optString("password");
        boolean ok = !password.isEmpty() && (!user.isEmpty() || b.optBoolean("useUaa"));
        if (!ok) { send(ex, 401, new JSONObject().put("error", "username and password required")); return; }
        String token;
        synchronized (this) {
            token = Base64.getUrlEncoder().withoutPadding().encodeToString((user + "@" + b.optString("domain")).getBytes(UTF_8))
                    + "." + nextToken++;
        }
        tokens.put(token, user);
        send(ex, 200, new JSONObject().put("token", token).put("username", user));
    }

    /** textToIntent: the result payload is {text, intent (first word, lower case), words, ...input
     * settings}; it goes out as a textToIntentSubtaskCompleted event. */
    private void pipeline(HttpExchange ex, Conversation c, JSONObject b) throws IOException {
        JSONObject input = b.optJSONObject("input") != null ? b.optJSONObject("input") : new JSONObject();
        String text = input.optString("text").trim();
        JSONArray words = new JSONArray();
        for (String w : text.split("\\s+")) if (!w.isEmpty()) words.put(w);
        JSONObject result = new JSONObject().put("text", text).put("words", words)
                .put("intent", words.length() > 0 ? words.getString(0).toLowerCase(Locale.ROOT) : "");
        for (String k : new String[] {"nlpVersionTag", "nlpSessionParameters", "nlpRequestParameters", "additionalQueryParams"})
            if (input.has(k)) result.put(k, input.get(k));
        String correlationId = ex.getRequestHeaders().getFirst("x-fa-correlationId");
        if (correlationId != null) result.put("correlationId", correlationId);
        if (b.optJSONObject("meta") != null) result.put("meta", b.getJSONObject("meta"));
        emit(c, "textToIntentSubtaskCompleted", result);
        send(ex, 200, new JSONObject().put("conversationId", c.id).put("inputStage", b.optString("inputStage"))
                .put("outputStage", b.optString("outputStage")).put("text", text));
    }

    /** The concepts sent, as {grammars: {name: {grammar}}, wordClasses: {name: {entries: [...]}}}. A
     * body object with "grammars"/"wordClasses" is taken as such; in an array, each element is an
     * object named by "name", "wordClass" or "id" (else "concept<i>") with a "grammar" and/or
     * "entries"/"words" (entry objects or plain words), or a plain word of class "concepts". */
    private static JSONObject immediateConcepts(String body) {
        JSONObject grammars = new JSONObject(), classes = new JSONObject();
        JSONArray items;
        if (body.startsWith("{")) {
            JSONObject o = new JSONObject(body);
            if (o.optJSONObject("recognizerConfig") != null) o = o.getJSONObject("recognizerConfig");
            if (o.has("grammars") || o.has("wordClasses")) {
                JSONObject g = o.optJSONObject("grammars"), w = o.optJSONObject("wordClasses");
                if (g != null) for (Iterator<String> it = g.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = g.get(k);
                    grammars.put(k, v instanceof JSONObject ? v : new JSONObject().put("grammar", String.valueOf(v)));
                }
                items = new JSONArray();
                if (w != null) for (Iterator<String> it = w.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = w.get(k);
                    items.put(new JSONObject().put("name", k).put("entries", v instanceof JSONObject ? ((JSONObject) v).optJSONArray("entries") : v));
                }
            } else items = new JSONArray().put(o);
        } else items = body.isEmpty() ? new JSONArray() : new JSONArray(body);
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o == null) { addEntries(classes, "concepts", new JSONArray().put(items.get(i))); continue; }
            String name = o.optString("name", o.optString("wordClass", o.optString("id", "concept" + i)));
            if (o.has("grammar")) grammars.put(name, new JSONObject().put("grammar", o.getString("grammar")));
            JSONArray entries = o.optJSONArray("entries") != null ? o.optJSONArray("entries") : o.optJSONArray("words");
            if (entries != null) addEntries(classes, name, entries);
        }
        return new JSONObject().put("grammars", grammars).put("wordClasses", classes);
    }

    private static void addEntries(JSONObject classes, String name, JSONArray words) {
        if (classes.optJSONObject(name) == null) classes.put(name, new JSONObject().put("entries", new JSONArray()));
        JSONArray entries = classes.getJSONObject(name).getJSONArray("entries");
        for (int i = 0; i < words.length(); i++) {
            JSONObject w = words.optJSONObject(i);
            if (w == null) { String s = String.valueOf(words.get(i)); entries.put(entry(s, s, null, null)); continue; }
            String internal = w.optString("internalForm", w.optString("writtenForm"));
            entries.put(entry(internal, w.optString("writtenForm", internal), w.isNull("spokenForm") ? null : w.optString("spokenForm"),
                    w.isNull("lprob") ? null : w.getDouble("lprob")));
        }
    }

    /** Writes the conversation's events as they come, until it closes, a newer stream opens or the server stops. */
    private void stream(HttpExchange ex, Conversation c) throws IOException {
        int generation;
        synchronized (c) { generation = ++c.stream; }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        out.flush();
        try {
            while (!stopped && c.stream == generation) {
                String block = c.pending.poll(200, TimeUnit.MILLISECONDS);
                if (block == null) continue;
                if (c.stream != generation) { c.pending.addFirst(block); return; }
                if (block == END) return;
                try {
                    out.write(block.getBytes(UTF_8));
                    out.flush();
                } catch (IOException e) { c.pending.addFirst(block); return; } // the client went away
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A 16-bit mono silent WAV, TTS_MS_PER_CHAR per character of the text (tags of SSML left out). */
    private void textToSpeech(HttpExchange ex) throws IOException {
        String text = ex.getRequestHeaders().getFirst("x-fa-text"), ssml = ex.getRequestHeaders().getFirst("x-fa-ssml");
        if (text == null && ssml != null) text = ssml.replaceAll("<[^>]*>", "").trim();
        if (text == null || text.isEmpty()) { send(ex, 400, new JSONObject().put("error", "x-fa-text or x-fa-ssml required")); return; }
        int samples = TTS_RATE * TTS_MS_PER_CHAR / 1000 * text.length(), dataBytes = samples * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(UTF_8)).putInt(36 + dataBytes).put("WAVEfmt ".getBytes(UTF_8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(TTS_RATE).putInt(TTS_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(dataBytes);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, wav.capacity());
        ex.getResponseBody().write(wav.array());
    }

    private static JSONObject json(String body) { return body.isEmpty() ? new JSONObject() : new JSONObject(body); }

    private static void send(HttpExchange ex, int code, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
