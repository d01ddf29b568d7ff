/*
 * Stand-in engine (not product code): DictationEngineInfo, a dictation server's description
 * (Engine), and the recognizer descriptors and client details that go with cloud configurations.
 * write writes, through the stream's DataOutputStream: the code version given (as text, "" for
 * null), server id, server name, address, port, client connections max, the engine's code
 * version ("" for none), attributes JSON, the number of recognizer descriptors and for each its
 * language, engine, modality, version, endianness and sample rate. writeObject writes
 * "DictationEngineInfo" first; the (ObjectInputStream) constructor reads either form. The quality
 * of service figures are kept, not written. The engine type (determineDictationEngineTypeInt) is
 * the stand-in's own: the recognizer API version the engine serves, its attributes' "apiVersion"
 * (0, unknown, when they have none); a cloud recognizer of API version n uses engines of type n or 0.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CodeVersionNatives;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.interactive.DictationEngineInfo;
import com.talmezo.cds.interactive.DictationEngineQoS;
import com.talmezo.cds.interactive.RecognizerDesc;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class DictationEngineInfoNatives {
    /** A recognizer descriptor (state of RecognizerDesc / IRecognizerDescriptor). */
    public static final class Desc {
        public final String language, engine, modality, version;
        public final int endianness, sampleRate;

        public Desc(String language, String engine, String modality, String version, int endianness, int sampleRate) {
            this.language = language;
            this.engine = engine;
            this.modality = modality;
            this.version = version;
            this.endianness = endianness;
            this.sampleRate = sampleRate;
        }
    }

    /** Client credentials (state of ClientDetails). */
    public static final class Client {
        public final String clientId, clientSecret, account, password;

        public Client(String clientId, String clientSecret, String account, String password) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.account = account;
            this.password = password;
        }
    }

    /** A dictation server's description. */
    public static final class Engine {
        public String address = "", serverId = "", serverName = "", codeVersion, attributesJson = "{}";
        public int port, clientConnectionsMax;
        public List<Object> qos = new ArrayList<>();
        public List<Desc> descs = new ArrayList<>();
    }

    private DictationEngineInfoNatives() {
    }

    /** An Engine at url ("scheme://host:port/...", or "host:port"): host and port (the scheme's default if none). */
    public static Engine fromUrl(String url) {
        URI u = URI.create(url.contains("://") ? url : "tcp://" + url);
        Engine e = new Engine();
        e.address = u.getHost();
        e.port = u.getPort() >= 0 ? u.getPort() : "https".equalsIgnoreCase(u.getScheme()) ? 443 : "http".equalsIgnoreCase(u.getScheme()) ? 80 : 0;
        return e;
    }

    /** The engine's type: its attributes' "apiVersion", 0 if they have none. */
    public static int type(Engine e) {
        return new JSONObject(e.attributesJson).optInt("apiVersion", 0);
    }

    static Engine engine(DictationEngineInfo self) {
        return Handles.get(self);
    }

    static long DictationEngineInfo_() {
        return Handles.add(new Engine());
    }

    static long DictationEngineInfo_(ObjectInputStream inputStream) throws IOException {
        DataInputStream in = Handles.get(inputStream);
        Engine e = new Engine();
        String first = in.readUTF();
        if (first.equals("DictationEngineInfo"))
            in.readUTF(); // the code version of the layout: there is one
        e.serverId = in.readUTF();
        e.serverName = in.readUTF();
        e.address = in.readUTF();
        e.port = in.readInt();
        e.clientConnectionsMax = in.readInt();
        String v = in.readUTF();
        e.codeVersion = v.isEmpty() ? null : v;
        e.attributesJson = in.readUTF();
        for (int n = in.readInt(); n > 0; n--)
            e.descs.add(new Desc(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), in.readInt()));
        return Handles.add(e);
    }

    static void write(DictationEngineInfo self, ObjectOutputStream outputStream, CodeVersion codeVersion) throws IOException {
        DataOutputStream out = Handles.get(outputStream);
        Engine e = engine(self);
        out.writeUTF(codeVersion == null ? "" : CodeVersionNatives.text(codeVersion));
        out.writeUTF(e.serverId);
        out.writeUTF(e.serverName);
        out.writeUTF(e.address);
        out.writeInt(e.port);
        out.writeInt(e.clientConnectionsMax);
        out.writeUTF(e.codeVersion == null ? "" : e.codeVersion);
        out.writeUTF(e.attributesJson);
        out.writeInt(e.descs.size());
        for (Desc d : e.descs) {
            out.writeUTF(d.language);
            out.writeUTF(d.engine);
            out.writeUTF(d.modality);
            out.writeUTF(d.version);
            out.writeInt(d.endianness);
            out.writeInt(d.sampleRate);
        }
    }

    static void writeObject(DictationEngineInfo self, ObjectOutputStream outputStream, CodeVersion codeVersion) throws IOException {
        Handles.<DataOutputStream>get(outputStream).writeUTF("DictationEngineInfo");
        write(self, outputStream, codeVersion);
    }

    static String getAddress(DictationEngineInfo self) {
        return engine(self).address;
    }

    static void setAddress(DictationEngineInfo self, String address) {
        engine(self).address = address;
    }

    static int getPort(DictationEngineInfo self) {
        return engine(self).port;
    }

    static void setPort(DictationEngineInfo self, int port) {
        engine(self).port = port;
    }

    static int getClientConnectionsMax(DictationEngineInfo self) {
        return engine(self).clientConnectionsMax;
    }

    static void setClientConnectionsMax(DictationEngineInfo self, int clientConnectionsMax) {
        engine(self).clientConnectionsMax = clientConnectionsMax;
    }

    static CodeVersion getCodeVersion(DictationEngineInfo self) {
        return CodeVersionNatives.of(engine(self).codeVersion);
    }

    static void setCodeVersion(DictationEngineInfo self, CodeVersion codeVersion) {
        engine(self).codeVersion = CodeVersionNatives.text(codeVersion);
    }

    static String getServerId(DictationEngineInfo self) {
        return engine(self).serverId;
    }

    static void setServerId(DictationEngineInfo self, String serverId) {
        engine(self).serverId = serverId;
    }

    static String getServerName(DictationEngineInfo self) {
        return engine(self).serverName;
    }

    static void setServerName(DictationEngineInfo self, String serverName) {
        engine(self).serverName = serverName;
    }

    static String getAttributesJson(DictationEngineInfo self) {
        return engine(self).attributesJson;
    }

    static void setAttributesJson(DictationEngineInfo self, String attributesJson) {
        engine(self).attributesJson = attributesJson;
    }

    static DictationEngineQoS[] getQualityOfService(DictationEngineInfo self) {
        return engine(self).qos.stream().map(q -> Handles.wrap(DictationEngineQoS.class, q)).toArray(DictationEngineQoS[]::new);
    }

    static void setQualityOfService(DictationEngineInfo self, DictationEngineQoS[] qualityOfService) {
        engine(self).qos = new ArrayList<>();
        for (DictationEngineQoS q : qualityOfService)
            engine(self).qos.add(Handles.get(q));
    }

    static RecognizerDesc[] getRecognizerDescs(DictationEngineInfo self) {
        return engine(self).descs.stream().map(d -> Handles.wrap(RecognizerDesc.class, d)).toArray(RecognizerDesc[]::new);
    }

    static void setRecognizerDescs(DictationEngineInfo self, RecognizerDesc[] recognizerDescs) {
        engine(self).descs = new ArrayList<>();
        for (RecognizerDesc d : recognizerDescs)
            engine(self).descs.add(Handles.get(d));
    }

    static int determineDictationEngineTypeInt(DictationEngineInfo self) {
        return type(engine(self));
    }
}
