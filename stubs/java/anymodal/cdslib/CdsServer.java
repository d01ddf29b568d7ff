/* Stand-in engine (not product code): the in-process CDS server. A host (test, example) starts one
 * at an address with a data file (stubs/cds-server.txt is the sample; its format is described at
 * its top); a connection reaches the server whose address its base endpoint is (or starts with).
 * Users, accounts, OAuth clients, authors, settings, registry entries and specialty maps come from
 * the file; tokens are issued and checked here. No network is used, except that a server whose
 * address is http://127.0.0.1:<port>/... also takes media uploads over HTTP on that port (the mobile
 * SDK's log upload): PUT <address>/media/<id> with "Authorization: Bearer <access token>" stores
 * the body as media item <id> (201); a missing or unknown token gets 401.
 *
 * Accessors for other stand-ins:
 *   public static CdsServer start(String address, Path dataFile) throws IOException
 *   public static CdsServer at(String url)                  the server at url (longest address prefix), or null
 *   public static CdsServer of(IServerConnection c)         the server c reaches (its redirected endpoint), or null
 *   public static CdsServer signedIn(IServerConnection c)   that server, refusing (IllegalStateException) when there is
 *       none or it refuses c's credentials
 *   public synchronized Map<String, Map<String, String[]>> specialtyMaps(String locale)
 *       the server's maps of locale ("_" and "-" alike, any case): version text -> (key -> {display, domain}),
 *       both in file order (sections "[specialty-map <locale> <version>]"); empty if none
 *   public synchronized Set<String> specialtyMapLocales()     locales as written in the file
 *   public synchronized List<String[]> rows(String section)                rows of a section ("users", "authors", ...)
 *   public synchronized void replaceRows(String section, String owner, List<String[]> rows)
 *       replaces the rows of section whose first field is owner (user settings, words, rules)
 *
 * Job-control and media stores (capture uploads; in memory, not written back to the file):
 *   public synchronized void putJob(String jobId, Map<String, String> record)   stores (replaces) a job record
 *   public synchronized Map<String, String> job(String jobId)                    a copy of the record, or null
 *   public synchronized List<String> jobIds()                                    job ids in upload order
 *   public synchronized void putMedia(String mediaId, byte[] data)               stores (replaces) a media item
 *   public synchronized byte[] media(String mediaId)                             a copy of its bytes, or null
 *   public synchronized List<String> mediaIds()                                  media ids in upload order
 *   public synchronized String[] author(String id)   the "authors" row whose oid or external id is id, or null
 *
 * Accounts, author profiles and settings (mobile SDK; UserManagerService, AuthorSet, IUserManager).
 * The levels of an oid, nearest first, are: the oid; for an author, its location (else its user's
 * home, else cdsHome); cdsHome. An account is seen from a home that is cdsHome (the default user
 * manager) or has the user's home among its levels; an author profile is seen from the locations
 * among its levels. Preferences, passwords and new authors are kept in memory, like replaceRows:
 *   public synchronized List<String> levels(String oid)
 *   public synchronized String[] account(String home, String login)   the "users" row seen from home, or null
 *   public synchronized String[] accountByOid(String userOid)         the "users" row of a user oid, or null
 *   public synchronized List<String[]> preferences(String login)      its "preferences" rows (user | name | type | value)
 *   public synchronized void savePreferences(String login, List<String[]> rows)
 *   public synchronized boolean passwordUsed(String userOid, String password, int depth)
 *       whether password is among the user's last depth passwords (the current one and its history)
 *   public synchronized void resetPassword(String userOid, String password) throws Refused
 *       the current password goes to the history; an existing PasswordIsExpired preference becomes "false"
 *   public synchronized String[] authorByOid(String oid)               the "authors" row of oid, or null
 *   public synchronized String[] authorForExternalId(String location, String externalId)
 *   public synchronized String saveAuthor(String location, String oid, String externalId)
 *       stores a profile (a null oid: a new author "author-<n>" at location); returns its oid
 *   public synchronized List<String[]> mergedSettings(String oid)   {name, type, value} of each level, nearest first
 *   public synchronized long settingsRevision(String owner)          counts the changes of owner's settings, words and rules
 *   public static String type(String[] settingsRow)                 the row's type (STRING, INT, BOOL), else from its value
 *   public static String field(String[] row, int i)                 field i, "" for a shorter row
 */
package anymodal.cdslib;

import com.talmezo.cds.cdslib.IServerConnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public final class CdsServer {
    /** A refused request (unknown user, wrong password, unknown client, ...). */
    public static final class Refused extends Exception {
        Refused(String reason) {
            super(reason);
        }
    }

    /** An issued token pair; expiresAt in ms since the epoch. */
    public static final class Grant {
        public final String user, accessToken, refreshToken;
        public final long expiresAt;

        Grant(String user, String accessToken, String refreshToken, long expiresAt) {
            this.user = user;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    private static final List<CdsServer> servers_ = new ArrayList<>();

    private final String address_;
    private final Map<String, String> settings_ = new HashMap<>();
    private final Map<String, List<String[]>> sections_ = new LinkedHashMap<>();
    private final Map<String, Grant> byAccess_ = new HashMap<>();
    private final Map<String, Grant> byRefresh_ = new HashMap<>();
    private int issued_;
    private final Map<String, Map<String, String>> jobs_ = new LinkedHashMap<>();
    private final Map<String, byte[]> media_ = new LinkedHashMap<>();
    private final Map<String, Long> revisions_ = new HashMap<>();

    private CdsServer(String address, Path dataFile) throws IOException {
        address_ = trim(address);
        String section = "";
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip().replaceAll("\\s+", " ");
                sections_.putIfAbsent(section, new ArrayList<>());
            } else if (section.equals("server")) {
                int eq = line.indexOf('=');
                settings_.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip());
            } else {
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++)
                    f[i] = f[i].strip();
                sections_.computeIfAbsent(section, s -> new ArrayList<>()).add(f);
            }
        }
    }

    /** Starts a server at address with the data of dataFile; it replaces one already there. */
    public static CdsServer start(String address, Path dataFile) throws IOException {
        CdsServer s = new CdsServer(address, dataFile);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)(/.*)?").matcher(s.address_);
        if (m.matches())
            s.serveMedia(Integer.parseInt(m.group(1)), (m.group(2) == null ? "" : m.group(2)) + "/media/");
        synchronized (servers_) {
            servers_.removeIf(o -> o.address_.equals(s.address_));
            servers_.add(s);
        }
        return s;
    }

    public void stop() {
        synchronized (servers_) {
            servers_.remove(this);
        }
        if (http_ != null)
            http_.stop(0);
    }

    private com.sun.net.httpserver.HttpServer http_;

    private void serveMedia(int port, String prefix) throws IOException {
        http_ = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
        http_.createContext(prefix, x -> {
            String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            byte[] body = x.getRequestBody().readAllBytes();
            int code = 405;
            if (!auth.startsWith("Bearer ") || token(auth.substring(7)) == null)
                code = 401;
            else if (x.getRequestMethod().equals("PUT")) {
                putMedia(x.getRequestURI().getPath().substring(prefix.length()), body);
                code = 201;
            }
            x.sendResponseHeaders(code, -1);
            x.close();
        });
        http_.start();
    }

    public static CdsServer at(String url) {
        if (url == null)
            return null;
        String u = trim(url);
        CdsServer best = null;
        synchronized (servers_) {
            for (CdsServer s : servers_)
                if ((u.equals(s.address_) || u.startsWith(s.address_ + "/") || u.startsWith(s.address_ + "?"))
                        && (best == null || s.address_.length() > best.address_.length()))
                    best = s;
        }
        return best;
    }

    public static CdsServer of(IServerConnection c) {
        return at(IServerConnectionNatives.getRedirectedEndpoint(c));
    }

    public static CdsServer signedIn(IServerConnection connection) {
        CdsServer s = connection == null ? null : of(connection);
        if (s == null)
            throw new IllegalStateException("no CDS server at the connection's endpoint");
        IServerConnectionNatives.Conn c = IServerConnectionNatives.conn(connection);
        if (!s.authenticates(c.userName, c.password, c.accessToken))
            throw new IllegalStateException("the CDS server refused the credentials of " + c.userName);
        return s;
    }

    static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String address() {
        return address_;
    }

    public synchronized String setting(String name) {
        return settings_.getOrDefault(name, "");
    }

    public synchronized List<String[]> rows(String section) {
        return new ArrayList<>(sections_.getOrDefault(section, List.of()));
    }

    public synchronized void replaceRows(String section, String owner, List<String[]> rows) {
        List<String[]> all = sections_.computeIfAbsent(section, k -> new ArrayList<>());
        all.removeIf(r -> r[0].equals(owner));
        all.addAll(rows);
        revisions_.merge(section + "\n" + owner, 1L, Long::sum);
    }

    public synchronized Map<String, Map<String, String[]>> specialtyMaps(String locale) {
        Map<String, Map<String, String[]>> maps = new LinkedHashMap<>();
        for (Map.Entry<String, List<String[]>> e : sections_.entrySet()) {
            String[] w = e.getKey().split(" ");
            if (w.length == 3 && w[0].equals("specialty-map")
                    && w[1].replace('_', '-').equalsIgnoreCase(locale.replace('_', '-'))) {
                Map<String, String[]> map = new LinkedHashMap<>();
                for (String[] r : e.getValue())
                    map.put(r[0], new String[] {r[1], r[2]});
                maps.put(w[2], map);
            }
        }
        return maps;
    }

    public synchronized Set<String> specialtyMapLocales() {
        Set<String> locales = new LinkedHashSet<>();
        for (String name : sections_.keySet())
            if (name.startsWith("specialty-map "))
                locales.add(name.split(" ")[1]);
        return locales;
    }

    /** The user's row (account | user | password | home | enabled), checked against the data. */
    public synchronized String[] user(String account, String user, String password) throws Refused {
        for (String[] r : sections_.getOrDefault("users", List.of())) {
            if (!r[1].equals(user) || !(account == null || account.isEmpty() || account.equals(r[0])))
                continue;
            if (!r[2].equals(password))
                throw new Refused("wrong password for " + user);
            if (!Boolean.parseBoolean(r[4]))
                throw new Refused("account of " + user + " is disabled");
            return r;
        }
        throw new Refused("unknown user " + user + (account == null || account.isEmpty() ? "" : " in account " + account));
    }

    /** Whether a request with these credentials is let in: a valid access token, or a known user's
     *  password (also of a disabled user, whose requests then say so). */
    public synchronized boolean authenticates(String user, String password, String accessToken) {
        if (accessToken != null && !accessToken.isEmpty() && token(accessToken) != null)
            return true;
        String[] r = userRow(user);
        return r != null && r[2].equals(password);
    }

    private void checkClient(String clientId, String clientSecret) throws Refused {
        if (clientId == null || clientId.isEmpty())
            return;
        for (String[] r : sections_.getOrDefault("clients", List.of()))
            if (r[0].equals(clientId) && r[1].equals(clientSecret))
                return;
        throw new Refused("unknown OAuth client " + clientId);
    }

    private Grant issue(String user) throws Refused {
        if (!Boolean.parseBoolean(setting("uaa")))
            throw new Refused("UAA not available at " + address_);
        long lifetime = Long.parseLong(setting("tokenLifetimeSeconds").isEmpty() ? "3600" : setting("tokenLifetimeSeconds"));
        int n = ++issued_;
        Grant g = new Grant(user, "at." + user + "." + n, "rt." + user + "." + n, System.currentTimeMillis() + lifetime * 1000);
        byAccess_.put(g.accessToken, g);
        byRefresh_.put(g.refreshToken, g);
        return g;
    }

    /** Password grant: a new token pair for a known, enabled user of a known client. */
    public synchronized Grant passwordGrant(String account, String user, String password, String clientId, String clientSecret)
            throws Refused {
        checkClient(clientId, clientSecret);
        return issue(user(account, user, password)[1]);
    }

    /** Refresh grant: a new token pair for the refresh token's user; the old refresh token is used up. */
    public synchronized Grant refreshGrant(String refreshToken, String clientId, String clientSecret) throws Refused {
        checkClient(clientId, clientSecret);
        Grant old = byRefresh_.remove(refreshToken);
        if (old == null)
            throw new Refused("unknown refresh token");
        byAccess_.remove(old.accessToken);
        return issue(old.user);
    }

    /** The grant of an access token issued here and not expired, else null. */
    public synchronized Grant token(String accessToken) {
        Grant g = byAccess_.get(accessToken);
        return (g != null && System.currentTimeMillis() < g.expiresAt) ? g : null;
    }

    /** Registry rows matching every given keyword, domain, tenant, language, engine and modality (null or "" matches any). */
    public synchronized List<String[]> registry(String[] keywords, String domain, String tenant, String language, String engine,
            String modality) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : sections_.getOrDefault("registry", List.of())) {
            List<String> words = Arrays.asList(r[7].toLowerCase(Locale.ROOT).split("\\s+"));
            boolean ok = matches(domain, r[8]) && matches(tenant, r[9]) && matches(language, r[4]) && matches(engine, r[5])
                    && matches(modality, r[6]);
            for (String k : keywords == null ? new String[0] : keywords)
                ok &= k == null || k.isEmpty() || words.contains(k.toLowerCase(Locale.ROOT));
            if (ok)
                found.add(r);
        }
        return found;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    public synchronized void putJob(String jobId, Map<String, String> record) {
        jobs_.remove(jobId);
        jobs_.put(jobId, new LinkedHashMap<>(record));
    }

    public synchronized Map<String, String> job(String jobId) {
        Map<String, String> r = jobs_.get(jobId);
        return (r == null) ? null : new LinkedHashMap<>(r);
    }

    public synchronized List<String> jobIds() {
        return new ArrayList<>(jobs_.keySet());
    }

    public synchronized List<String> mediaIds() {
        return new ArrayList<>(media_.keySet());
    }

    public synchronized void putMedia(String mediaId, byte[] data) {
        media_.put(mediaId, data.clone());
    }

    public synchronized byte[] media(String mediaId) {
        byte[] b = media_.get(mediaId);
        return (b == null) ? null : b.clone();
    }

    public synchronized String[] author(String id) {
        for (String[] r : sections_.getOrDefault("authors", List.of()))
            if (r[0].equals(id) || r[1].equals(id))
                return r;
        return null;
    }

    // ---- accounts, author profiles and settings (mobile SDK)

    public static String field(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    public static String type(String[] settingsRow) {
        String t = field(settingsRow, 3), v = field(settingsRow, 2);
        if (!t.isEmpty())
            return t;
        if (v.equals("true") || v.equals("false"))
            return "BOOL";
        return v.matches("-?\\d+") ? "INT" : "STRING";
    }

    private String[] userRow(String login) {
        for (String[] r : sections_.getOrDefault("users", List.of()))
            if (r[1].equals(login))
                return r;
        return null;
    }

    private String homeOf(String[] user) {
        return user[3].isEmpty() ? setting("cdsHome") : user[3];
    }

    public synchronized String[] authorByOid(String oid) {
        for (String[] r : sections_.getOrDefault("authors", List.of()))
            if (r[0].equals(oid))
                return r;
        return null;
    }

    private String authorHome(String[] author) {
        if (!field(author, 4).isEmpty())
            return field(author, 4);
        String[] user = userRow(field(author, 2));
        return user == null ? setting("cdsHome") : homeOf(user);
    }

    public synchronized List<String> levels(String oid) {
        Set<String> levels = new LinkedHashSet<>();
        levels.add(oid);
        String[] author = authorByOid(oid);
        if (author != null)
            levels.add(authorHome(author));
        levels.add(setting("cdsHome"));
        return new ArrayList<>(levels);
    }

    public synchronized String[] account(String home, String login) {
        String[] user = userRow(login);
        boolean seen = user != null && (home.equals(setting("cdsHome")) || levels(home).contains(homeOf(user)));
        return seen ? user : null;
    }

    public synchronized String[] accountByOid(String userOid) {
        for (String[] r : sections_.getOrDefault("users", List.of()))
            if (field(r, 5).equals(userOid))
                return r;
        return null;
    }

    public synchronized List<String[]> preferences(String login) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : sections_.getOrDefault("preferences", List.of()))
            if (r[0].equals(login))
                rows.add(r.clone());
        return rows;
    }

    public synchronized void savePreferences(String login, List<String[]> rows) {
        replaceRows("preferences", login, rows);
    }

    /** The user's passwords, oldest first: its "password history" rows, then the current one. */
    private List<String> passwords(String[] user) {
        List<String> all = new ArrayList<>();
        for (String[] r : sections_.getOrDefault("password history", List.of()))
            if (r[0].equals(user[1]))
                all.add(r[1]);
        all.add(user[2]);
        return all;
    }

    public synchronized boolean passwordUsed(String userOid, String password, int depth) {
        String[] user = accountByOid(userOid);
        if (user == null || depth <= 0)
            return false;
        List<String> all = passwords(user);
        return all.subList(Math.max(0, all.size() - depth), all.size()).contains(password);
    }

    public synchronized void resetPassword(String userOid, String password) throws Refused {
        String[] user = accountByOid(userOid);
        if (user == null)
            throw new Refused("unknown user account " + userOid);
        sections_.computeIfAbsent("password history", k -> new ArrayList<>()).add(new String[] {user[1], user[2]});
        List<String[]> users = sections_.get("users");
        String[] changed = user.clone();
        changed[2] = password;
        users.set(users.indexOf(user), changed);
        List<String[]> prefs = sections_.getOrDefault("preferences", new ArrayList<>());
        for (int i = 0; i < prefs.size(); i++)
            if (prefs.get(i)[0].equals(user[1]) && prefs.get(i)[1].equals("PasswordIsExpired")) {
                String[] notExpired = prefs.get(i).clone();
                notExpired[3] = "false";
                prefs.set(i, notExpired);
            }
    }

    public synchronized String[] authorForExternalId(String location, String externalId) {
        for (String[] r : sections_.getOrDefault("authors", List.of()))
            if (r[1].equals(externalId) && levels(r[0]).contains(location))
                return r;
        return null;
    }

    public synchronized String saveAuthor(String location, String oid, String externalId) {
        List<String[]> authors = sections_.computeIfAbsent("authors", k -> new ArrayList<>());
        String[] old = oid == null ? null : authorByOid(oid);
        if (old != null) {
            String[] changed = Arrays.copyOf(old, Math.max(old.length, 5));
            for (int i = old.length; i < changed.length; i++)
                changed[i] = "";
            changed[1] = externalId;
            authors.set(authors.indexOf(old), changed);
            return oid;
        }
        String id = oid;
        for (int n = authors.size() + 1; id == null || authorByOid(id) != null; n++)
            id = "author-" + n;
        authors.add(new String[] {id, externalId, "", "", location});
        return id;
    }

    public synchronized List<String[]> mergedSettings(String oid) {
        List<String[]> merged = new ArrayList<>();
        for (String level : levels(oid))
            for (String[] r : sections_.getOrDefault("settings", List.of()))
                if (r[0].equals(level))
                    merged.add(new String[] {r[1], type(r), r[2]});
        return merged;
    }

    public synchronized long settingsRevision(String owner) {
        long n = 0;
        for (String section : List.of("settings", "words", "replacement rules"))
            n += revisions_.getOrDefault(section + "\n" + owner, 0L);
        return n;
    }
}
