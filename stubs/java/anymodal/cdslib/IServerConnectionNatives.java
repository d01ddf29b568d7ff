/* Stand-in engine (not product code): IServerConnection. The settings live in a Conn; requests go to
 * the in-process CdsServer at the redirected endpoint (the base endpoint, or the address the server
 * there redirects to while redirection is enabled). Endpoints are that address plus a service path.
 * Failures go to the listeners as connectionFailed and leave the values unchanged (null or false
 * for answers). */
package anymodal.cdslib;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.ServerConnection;

import java.util.concurrent.CopyOnWriteArrayList;

public final class IServerConnectionNatives {
    /** A connection's settings and tokens. */
    static final class Conn {
        String baseEndpoint, account, userName, password, clientId, clientSecret, proxyServer, proxyUserName;
        String proxyPassword = "", accessToken = "", refreshToken = "", globalCdsHome = "", sessionCdsHome = "";
        String cookieForMedWeb = "", loginUrlForMedWeb = "", userNameForMedWeb = "", passwordForMedWeb = "";
        int proxyPort, proxyAuthScheme;
        boolean proxyAutoDetect, cdsRedirectEnabled = true;
        final CopyOnWriteArrayList<JavaEventBridge> bridges = new CopyOnWriteArrayList<>();

        Conn(String baseEndpoint, String account, String userName, String password, String clientId, String clientSecret,
                String proxyServer, String proxyUserName) {
            this.baseEndpoint = baseEndpoint;
            this.account = account;
            this.userName = userName;
            this.password = password;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.proxyServer = proxyServer;
            this.proxyUserName = proxyUserName;
        }
    }

    private IServerConnectionNatives() {
    }

    static Conn conn(IServerConnection c) {
        return Handles.get(c);
    }

    private static void fire(IServerConnection self, String event, Object... args) throws Throwable {
        if (conn(self).bridges.isEmpty())
            return;
        Object[] all = new Object[args.length + 1];
        all[0] = Handles.wrap(ServerConnection.class, conn(self));
        System.arraycopy(args, 0, all, 1, args.length);
        for (JavaEventBridge b : conn(self).bridges)
            b.fire(event, all);
    }

    /** The server the connection reaches; null (and connectionFailed) if there is none. */
    private static CdsServer server(IServerConnection self) throws Throwable {
        CdsServer s = CdsServer.at(getRedirectedEndpoint(self));
        if (s == null)
            fire(self, "connectionFailed", "no CDS server at " + getRedirectedEndpoint(self));
        return s;
    }

    // ---- tokens

    private static void updateToken(IServerConnection self, boolean always) throws Throwable {
        CdsServer s = server(self);
        if (s == null)
            return;
        Conn c = conn(self);
        CdsServer.Grant g = null;
        String reason = null;
        synchronized (c) {
            if (!always && !c.accessToken.isEmpty() && s.token(c.accessToken) != null)
                return;
            try {
                try {
                    g = s.refreshGrant(c.refreshToken, c.clientId, c.clientSecret);
                } catch (CdsServer.Refused noRefresh) {
                    g = s.passwordGrant(c.account, c.userName, c.password, c.clientId, c.clientSecret);
                }
                c.accessToken = g.accessToken;
                c.refreshToken = g.refreshToken;
            } catch (CdsServer.Refused e) {
                reason = e.getMessage();
            }
        }
        if (g != null)
            fire(self, "accessTokenRefreshed");
        else
            fire(self, "connectionFailed", reason);
    }

    static void checkAndUpdateAccessToken(IServerConnection self) throws Throwable {
        updateToken(self, false);
    }

    static void triggerTokenRefresh(IServerConnection self) throws Throwable {
        updateToken(self, true);
    }

    static String getAccessTokenAsString(IServerConnection self) {
        return conn(self).accessToken;
    }

    static void setAccessToken(IServerConnection self, String accessToken) {
        conn(self).accessToken = accessToken;
    }

    static String getRefreshTokenAsString(IServerConnection self) {
        return conn(self).refreshToken;
    }

    static void setRefreshToken(IServerConnection self, String refreshToken) {
        conn(self).refreshToken = refreshToken;
    }

    // ---- answers of the server

    static CodeVersion getServerCodeVersion(IServerConnection self, String serverUrl) throws Throwable {
        CdsServer s = CdsServer.at(serverUrl);
        if (s == null)
            fire(self, "connectionFailed", "no CDS server at " + serverUrl);
        return s == null ? null : CodeVersionNatives.of(s.setting("codeVersion"));
    }

    static CodeVersion getProxyCodeVersion(IServerConnection self) {
        CdsServer s = CdsServer.at(conn(self).proxyServer);
        return s == null ? null : CodeVersionNatives.of(s.setting("codeVersion"));
    }

    static boolean isUaaAvailable(IServerConnection self) throws Throwable {
        CdsServer s = server(self);
        return s != null && Boolean.parseBoolean(s.setting("uaa"));
    }

    static boolean isServerRedirecting(IServerConnection self) throws Throwable {
        CdsServer s = CdsServer.at(conn(self).baseEndpoint);
        if (s == null)
            fire(self, "connectionFailed", "no CDS server at " + conn(self).baseEndpoint);
        return s != null && !s.setting("redirect").isEmpty();
    }

    /**
     * The session home, else the global home, else the user's home on the server (the server's
     * home for users without one); the user is the access token's or, without a valid token, the
     * connection's user with its password. "" when the server refuses.
     */
    static ObjectId getCdsHome(IServerConnection self) throws Throwable {
        Conn c = conn(self);
        if (!c.sessionCdsHome.isEmpty() || !c.globalCdsHome.isEmpty())
            return ObjectIdToolsNatives.construct(c.sessionCdsHome.isEmpty() ? c.globalCdsHome : c.sessionCdsHome);
        CdsServer s = server(self);
        if (s == null)
            return ObjectIdToolsNatives.construct("");
        CdsServer.Grant g = s.token(c.accessToken);
        String[] user = null;
        try {
            if (g == null)
                user = s.user(c.account, c.userName, c.password);
            else
                for (String[] r : s.rows("users"))
                    if (r[1].equals(g.user))
                        user = r;
        } catch (CdsServer.Refused e) {
            fire(self, "connectionFailed", e.getMessage());
            return ObjectIdToolsNatives.construct("");
        }
        return ObjectIdToolsNatives.construct(user[3].isEmpty() ? s.setting("cdsHome") : user[3]);
    }

    static void setGlobalCdsHome(IServerConnection self, String uncPath) {
        conn(self).globalCdsHome = uncPath == null ? "" : uncPath;
    }

    static void setSessionCdsHome(IServerConnection self, String uncPath) {
        conn(self).sessionCdsHome = uncPath == null ? "" : uncPath;
    }

    // ---- endpoints

    /** The address the server at the base endpoint redirects to, while redirection is enabled; else the base endpoint. */
    static String getRedirectedEndpoint(IServerConnection self) {
        Conn c = conn(self);
        CdsServer s = c.cdsRedirectEnabled ? CdsServer.at(c.baseEndpoint) : null;
        String to = s == null ? "" : s.setting("redirect");
        return CdsServer.trim(to.isEmpty() ? c.baseEndpoint : to);
    }

    private static String endpoint(IServerConnection self, String path) {
        return getRedirectedEndpoint(self) + "/" + path;
    }

    static String getAudioArchiveEndpoint(IServerConnection self) {
        return endpoint(self, "audioarchive");
    }

    static String getAuthorSetEndpoint(IServerConnection self) {
        return endpoint(self, "authorset");
    }

    static String getCloudRegistryServiceEndpoint(IServerConnection self) {
        return endpoint(self, "registry");
    }

    static String getInteractiveDictationEndpoint(IServerConnection self) {
        return endpoint(self, "dictation");
    }

    static String getJobControlEndpoint(IServerConnection self) {
        return endpoint(self, "jobcontrol");
    }

    static String getLiveJobControlEndpoint(IServerConnection self) {
        return endpoint(self, "livejobcontrol");
    }

    static String getMediaEndpoint(IServerConnection self) {
        return endpoint(self, "media");
    }

    static String getRecognizerResourcesEndpoint(IServerConnection self) {
        return endpoint(self, "recognizerresources");
    }

    static String getRemoteRecognizerServiceEndpoint(IServerConnection self) {
        return endpoint(self, "remoterecognizer");
    }

    static String getSystemInfoEndpoint(IServerConnection self) {
        return endpoint(self, "systeminfo");
    }

    static String getUserManagerEndpoint(IServerConnection self) {
        return endpoint(self, "usermanager");
    }

    // ---- stored settings

    static String getBaseEndpoint(IServerConnection self) {
        return conn(self).baseEndpoint;
    }

    static void setBaseEndpoint(IServerConnection self, String baseEndpoint) {
        conn(self).baseEndpoint = baseEndpoint;
    }

    static boolean getCdsRedirectEnabled(IServerConnection self) {
        return conn(self).cdsRedirectEnabled;
    }

    static void setCdsRedirectEnabled(IServerConnection self, boolean enabled) {
        conn(self).cdsRedirectEnabled = enabled;
    }

    static String getAccount(IServerConnection self) {
        return conn(self).account;
    }

    static void setAccount(IServerConnection self, String account) {
        conn(self).account = account;
    }

    static String getUserName(IServerConnection self) {
        return conn(self).userName;
    }

    static void setUserName(IServerConnection self, String userName) {
        conn(self).userName = userName;
    }

    static String getPassword(IServerConnection self) {
        return conn(self).password;
    }

    static void setPassword(IServerConnection self, String password) {
        conn(self).password = password;
    }

    static String getClientId(IServerConnection self) {
        return conn(self).clientId;
    }

    static void setClientId(IServerConnection self, String clientId) {
        conn(self).clientId = clientId;
    }

    static String getClientSecret(IServerConnection self) {
        return conn(self).clientSecret;
    }

    static void setClientSecret(IServerConnection self, String clientSecret) {
        conn(self).clientSecret = clientSecret;
    }

    static String getCookieForMedWeb(IServerConnection self) {
        return conn(self).cookieForMedWeb;
    }

    static void setCookieForMedWeb(IServerConnection self, String cookie) {
        conn(self).cookieForMedWeb = cookie;
    }

    static String getLoginUrlForMedWeb(IServerConnection self) {
        return conn(self).loginUrlForMedWeb;
    }

    static void setLoginUrlForMedWeb(IServerConnection self, String loginUrl) {
        conn(self).loginUrlForMedWeb = loginUrl;
    }

    static String getUserNameForMedWeb(IServerConnection self) {
        return conn(self).userNameForMedWeb;
    }

    static void setUserNameForMedWeb(IServerConnection self, String userName) {
        conn(self).userNameForMedWeb = userName;
    }

    static String getPasswordForMedWeb(IServerConnection self) {
        return conn(self).passwordForMedWeb;
    }

    static void setPasswordForMedWeb(IServerConnection self, String password) {
        conn(self).passwordForMedWeb = password;
    }

    static int getProxyAuthScheme(IServerConnection self) {
        return conn(self).proxyAuthScheme;
    }

    static void setProxyAuthScheme(IServerConnection self, int scheme) {
        conn(self).proxyAuthScheme = scheme;
    }

    static boolean getProxyAutoDetect(IServerConnection self) {
        return conn(self).proxyAutoDetect;
    }

    static void setProxyAutoDetect(IServerConnection self, boolean autoDetect) {
        conn(self).proxyAutoDetect = autoDetect;
    }

    static String getProxyPassword(IServerConnection self) {
        return conn(self).proxyPassword;
    }

    static void setProxyPassword(IServerConnection self, String password) {
        conn(self).proxyPassword = password;
    }

    static int getProxyPort(IServerConnection self) {
        return conn(self).proxyPort;
    }

    static void setProxyPort(IServerConnection self, int proxyPort) {
        conn(self).proxyPort = proxyPort;
    }

    static String getProxyServer(IServerConnection self) {
        return conn(self).proxyServer;
    }

    static void setProxyServer(IServerConnection self, String proxyServer) {
        conn(self).proxyServer = proxyServer;
    }

    static String getProxyUserName(IServerConnection self) {
        return conn(self).proxyUserName;
    }

    static void setProxyUserName(IServerConnection self, String userName) {
        conn(self).proxyUserName = userName;
    }
}
