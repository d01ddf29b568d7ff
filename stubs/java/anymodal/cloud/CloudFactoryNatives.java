/*
 * Stand-in engine (not product code): CloudFactory. Client details, recognizer descriptors and
 * registry queries hold what they are given. A dictation-engine description from a URL has the
 * URL's host and port and {"apiVersion": n} as attributes. The registry is the in-process CDS
 * server's (CdsServer): it answers a connection that holds a valid access token (checked and
 * renewed first) with its rows matching every keyword, the domain and tenant oids and the
 * descriptor's language, engine and modality (null or empty: any); each row gives a server
 * description (id, name, host and port of its URL, {"apiVersion": n}, one recognizer descriptor).
 * A configuration built from a connection holds the registry's servers for the domain and tenant
 * and the connection's client details; every configuration's connection details are a JSON object
 * of its other inputs. The CA certificate path is the one GrpcUtils keeps. A cloud recognizer is
 * the stand-in recognizer (it hears the text that goes with the audio), built when one of the
 * configuration's servers serves its API version (engine type, see DictationEngineInfoNatives: the
 * version or 0) and, for constructCloudRecognizer2, its language (a recognizer descriptor of that
 * language, or none); otherwise IllegalArgumentException. No product code builds a
 * HybridRecognizerConfiguration: hybridConfiguration(cloud) gives one over a cloud configuration,
 * and a hybrid recognizer is a cloud recognizer of that configuration that also needs a connection
 * and a user manager.
 */
package anymodal.cloud;

import anymodal.Handles;
import anymodal.cdslib.CdsServer;
import anymodal.conversation.GrpcUtilsNatives;
import anymodal.interactive.AsyncRecognizerFactoryNatives;
import anymodal.interactive.CloudRecognizerConfigurationNatives.Config;
import anymodal.interactive.DictationEngineInfoNatives;
import anymodal.interactive.DictationEngineInfoNatives.Client;
import anymodal.interactive.DictationEngineInfoNatives.Desc;
import anymodal.interactive.DictationEngineInfoNatives.Engine;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cloud.HybridRecognizerConfiguration;
import com.talmezo.cds.interactive.ClientDetails;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration;
import com.talmezo.cds.interactive.DictationEngineInfo;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IRecognizerDescriptor;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.RecognizerDesc;
import com.talmezo.cds.interactive.RegistryQuery;
import com.talmezo.cds.interactive.RegistryQueryResult;
import com.talmezo.cds.interactive.StorageManager;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CloudFactoryNatives {
    /** A registry query. */
    static final class Query {
        String[] keywords;
        String domain, tenant;
        Desc desc;
        int cdsVersion;
    }

    /** A hybrid recognizer configuration: its cloud part. */
    static final class Hybrid {
        final Config cloud;

        Hybrid(Config cloud) {
            this.cloud = cloud;
        }
    }

    private CloudFactoryNatives() {
    }

    static ClientDetails constructClientDetails(String accountname, String accountpassword) {
        return constructClientDetails("", "", accountname, accountpassword);
    }

    static ClientDetails constructClientDetails(String clientid, String clientsecret, String asrserviceaccount, String asrservicepassword) {
        return Handles.wrap(ClientDetails.class, new Client(clientid, clientsecret, asrserviceaccount, asrservicepassword));
    }

    static IRecognizerDescriptor constructRecognizerDescriptor(String language, String engineName, String modality, String version,
            int endianness, int sampleRate) {
        return Handles.wrap(RecognizerDesc.class, new Desc(language, engineName, modality, version, endianness, sampleRate));
    }

    static DictationEngineInfo constructDictationEngineInfo(String URL, int APIVersion) {
        return Handles.wrap(DictationEngineInfo.class, engine(URL, APIVersion));
    }

    private static Engine engine(String url, int apiVersion) {
        Engine e = DictationEngineInfoNatives.fromUrl(url);
        e.attributesJson = new JSONObject().put("apiVersion", apiVersion).toString();
        return e;
    }

    static RegistryQuery constructRegistryQuery(String[] keyWords, ObjectId domainid, ObjectId tenantId, RecognizerDesc recognizerDessc) {
        return constructRegistryQuery(keyWords, domainid, tenantId, recognizerDessc, 0);
    }

    static RegistryQuery constructRegistryQuery(String[] keyWords, ObjectId domainid, ObjectId tenantId, RecognizerDesc recognizerDessc,
            int cdsVersion) {
        Query q = new Query();
        q.keywords = keyWords == null ? new String[0] : keyWords.clone();
        q.domain = Handles.get(domainid);
        q.tenant = Handles.get(tenantId);
        q.desc = Handles.get(recognizerDessc);
        q.cdsVersion = cdsVersion;
        return Handles.wrap(RegistryQuery.class, q);
    }

    /** The registry's servers for the query, none when the connection gets no valid token. */
    private static List<Engine> find(IServerConnection conn, String[] keywords, String domain, String tenant, Desc d) {
        List<Engine> found = new ArrayList<>();
        conn.checkAndUpdateAccessToken();
        CdsServer s = CdsServer.of(conn);
        if (s == null || s.token(conn.getAccessTokenAsString()) == null)
            return found;
        for (String[] r : s.registry(keywords, domain, tenant, d == null ? null : d.language, d == null ? null : d.engine,
                d == null ? null : d.modality)) {
            Engine e = engine(r[2], Integer.parseInt(r[3]));
            e.serverId = r[0];
            e.serverName = r[1];
            e.descs.add(new Desc(r[4], r[5], r[6], "", 0, 0));
            found.add(e);
        }
        return found;
    }

    private static List<Engine> find(IServerConnection conn, RegistryQuery query) {
        Query q = Handles.get(query);
        return find(conn, q.keywords, q.domain, q.tenant, q.desc);
    }

    static DictationEngineInfo[] findCloudRecogUsingCDSRegistry(IServerConnection iServConn, RegistryQuery query, StorageManager storMan) {
        return find(iServConn, query).stream().map(e -> Handles.wrap(DictationEngineInfo.class, e)).toArray(DictationEngineInfo[]::new);
    }

    static RegistryQueryResult[] findCloudRecogUsingCDSRegistry2(IServerConnection iServConn, RegistryQuery query, StorageManager storMan) {
        return find(iServConn, query).stream().map(e -> Handles.wrap(RegistryQueryResult.class, e)).toArray(RegistryQueryResult[]::new);
    }

    private static CloudRecognizerConfiguration config(List<Engine> engines, Client client, JSONObject details) {
        Config c = new Config();
        c.addresses.addAll(engines);
        c.client = client;
        c.values.put("ConnectionDetails", details.toString());
        return Handles.wrap(CloudRecognizerConfiguration.class, c);
    }

    private static List<Engine> engines(DictationEngineInfo[] engineInfo) {
        List<Engine> engines = new ArrayList<>();
        for (DictationEngineInfo e : engineInfo)
            engines.add(Handles.get(e));
        return engines;
    }

    private static Client client(IServerConnection c) {
        return new Client(c.getClientId(), c.getClientSecret(), c.getUserName(), c.getPassword());
    }

    static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(IServerConnection cdsConnection, String domain, String tenant,
            IStorageManager storage) {
        return config(find(cdsConnection, null, domain, tenant, null), client(cdsConnection),
                new JSONObject().put("registry", cdsConnection.getCloudRegistryServiceEndpoint()).put("domain", domain).put("tenant", tenant));
    }

    static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(String endPoint, int version, String token, String bearerToken) {
        return config(List.of(engine(endPoint, version)), null, new JSONObject().put("token", token).put("bearerToken", bearerToken));
    }

    static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] engineInfo, String subdomain) {
        return config(engines(engineInfo), null, new JSONObject().put("subdomain", subdomain));
    }

    static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] engineInfo, String request, String response) {
        return config(engines(engineInfo), null, new JSONObject().put("request", request).put("response", response));
    }

    static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] engineInfo, String request, String response,
            IServerConnection cdsConnection, IStorageManager storage) {
        return config(engines(engineInfo), client(cdsConnection), new JSONObject().put("request", request).put("response", response));
    }

    static void setCaCertificatePath(String caCertificatePath) {
        GrpcUtilsNatives.setCaCertificatePath(caCertificatePath);
    }

    /** A hybrid configuration over cloud (a stand-in entry: no product code builds one). */
    public static HybridRecognizerConfiguration hybridConfiguration(CloudRecognizerConfiguration cloud) {
        return Handles.wrap(HybridRecognizerConfiguration.class, new Hybrid(Handles.get(cloud)));
    }

    /** Whether e serves recognizers of apiVersion and language (null or empty: any). */
    private static boolean serves(Engine e, int apiVersion, String language) {
        int type = DictationEngineInfoNatives.type(e);
        return (type == 0 || type == apiVersion) && (language == null || language.isEmpty() || e.descs.isEmpty()
                || e.descs.stream().anyMatch(d -> d.language.equalsIgnoreCase(language)));
    }

    private static IAsyncRecognizer recognizer(String kind, int apiVersion, Config c, String language) {
        if (c == null)
            throw new IllegalArgumentException("no cloud recognizer configuration");
        if (c.addresses.stream().noneMatch(e -> serves(e, apiVersion, language)))
            throw new IllegalArgumentException("no server of the configuration serves recognizer API version " + apiVersion
                    + (language == null || language.isEmpty() ? "" : " in " + language));
        return AsyncRecognizerFactoryNatives.recognizer(kind);
    }

    static IAsyncRecognizer constructCloudRecognizer(int recognizerAPIversion, CloudRecognizerConfiguration configuration) {
        return recognizer("cloud", recognizerAPIversion, Handles.get(configuration), null);
    }

    static IAsyncRecognizer constructCloudRecognizer2(int recognizerAPIversion, CloudRecognizerConfiguration configuration, String language) {
        return recognizer("cloud", recognizerAPIversion, Handles.get(configuration), language);
    }

    static IAsyncRecognizer constructHybridRecognizer(int recognizerAPIversion, IServerConnection cdsConnection,
            HybridRecognizerConfiguration configuration, IUserManager userManager) {
        if (cdsConnection == null || userManager == null)
            throw new IllegalArgumentException("a hybrid recognizer needs a connection and a user manager");
        Hybrid h = Handles.get(configuration);
        return recognizer("hybrid", recognizerAPIversion, h == null ? null : h.cloud, null);
    }
}
