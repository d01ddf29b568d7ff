/* Stand-in engine (not product code): AudioProducer, a client of the in-process Relay (rules there). */
package anymodal.audioRelay;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.TlsCertificateInfo;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.audioRelay.AudioProducer;

import java.util.ArrayList;
import org.json.JSONObject;

public final class AudioProducerNatives {
    private AudioProducerNatives() {
    }

    private static Relay.Producer p(AudioProducer self) {
        return Handles.get(self);
    }

    /** Sends method(args) to the consumers registered with self whose channel is to (all for null or ""). */
    private static void send(AudioProducer self, String to, String method, Object... args) {
        Relay.Producer p = p(self);
        if (p.relay != null)
            p.relay.toConsumers(p, to, method, args);
    }

    static AudioProducer construct() {
        return Handles.wrap(AudioProducer.class, new Relay.Producer());
    }

    static void connect(AudioProducer self, String host, int port, String certificate, String itf, String user, String recordingDevice,
            String serverClusterName, String expectedServerName) {
        if (recordingDevice != null)
            p(self).device = recordingDevice;
        Relay.connect(p(self), Relay.address(host, port), user);
    }

    static void connect(AudioProducer self, String host, TlsCertificateInfo certificate, String user, String password, String token,
            String extra1, String extra2) {
        connect(self, host, -1, (String) null, null, user, null, null, null);
    }

    static void connect2(AudioProducer self, String host, int port, TlsCertificateInfo certificate, String systemName, String user,
            String password, String token, String extra) {
        connect(self, host, port, (String) null, null, user, null, null, null);
    }

    static void connect(AudioProducer self, String host, int port, TlsCertificateInfo certificate, String itf, String user,
            String recordingDevice, String serverClusterName, String expectedServerName) {
        connect(self, host, port, (String) null, itf, user, recordingDevice, serverClusterName, expectedServerName);
    }

    static void disconnect(AudioProducer self) {
        Relay.disconnect(p(self));
    }

    static boolean isPaired(AudioProducer self) {
        return p(self).author != null;
    }

    static void ping(AudioProducer self) {
        // the relay is in process: nothing to keep alive
    }

    static void startAggressiveGainAdjustment(AudioProducer self) {
        p(self).aggressiveGain = true;
    }

    static void endAggressiveGainAdjustment(AudioProducer self) {
        p(self).aggressiveGain = false;
    }

    static String getRecordingDevice(AudioProducer self) {
        return p(self).device;
    }

    static void setRecordingDevice(AudioProducer self, String recordingDeviceId) {
        p(self).device = recordingDeviceId;
    }

    static boolean isConnected(AudioProducer self) {
        return p(self).relay != null;
    }

    static String getLoginName(AudioProducer self) {
        return p(self).user;
    }

    static String getStatus(AudioProducer self) {
        return Relay.status(p(self));
    }

    static void updateAudioProducerInfo(AudioProducer self, String id, String name, String docTypes, String recordingDevices) {
        Relay.Producer p = p(self);
        p.id = id;
        p.name = name;
        p.docTypes = docTypes;
        p.devices = recordingDevices;
        send(self, null, "registerAudioProducer", Relay.info(p));
    }

    static void requestAuthorIdForInitialPairing(AudioProducer self, String pairingSecretCode) {
        if (p(self).relay != null)
            p(self).relay.offer(p(self), pairingSecretCode);
    }

    static void requestConfiguration(AudioProducer self, String configurationName) {
        send(self, null, "configurationRequest", new JSONObject(Relay.info(p(self))).put("configurationName", configurationName).toString());
    }

    static String getAuthorId(AudioProducer self) {
        return p(self).author;
    }

    static boolean isRecording(AudioProducer self) {
        return p(self).recording;
    }

    static void requestRecordingTriggers(AudioProducer self, String audioConsumerId) {
        send(self, audioConsumerId, "recordingTriggersRequest", Relay.info(p(self)));
    }

    static String getAudioRelayInfoByIndex(AudioProducer self, int index) {
        ArrayList<String> values = new ArrayList<>(p(self).info.values());
        return (index >= 0 && index < values.size()) ? values.get(index) : null;
    }

    static void addAudioProducerListener_(AudioProducer self, RefObject adapter) {
        Relay.Listener l = Handles.get(adapter);
        l.owner = p(self);
        if (!p(self).listeners.contains(l))
            p(self).listeners.add(l);
    }

    static void removeAudioProducerListener_(AudioProducer self, RefObject adapter) {
        p(self).listeners.remove(Handles.<Relay.Listener>get(adapter));
    }

    static void setRecordingGain(AudioProducer self, int percentage) {
        p(self).gain = percentage;
    }

    static int getRecordingGainLocal(AudioProducer self) {
        return p(self).gain;
    }

    /** The consumer's clock (the same process's), 0 without a registered consumer. */
    static long getAudioConsumerTimeMs(AudioProducer self) {
        return Relay.hasConsumer(p(self)) ? System.currentTimeMillis() : 0;
    }

    static float getLpower(AudioProducer self) {
        return p(self).lpower;
    }

    static String getCurrentRecordingGroup(AudioProducer self) {
        return p(self).group;
    }

    static void setCurrentRecordingGroup(AudioProducer self, String instanceId) {
        p(self).group = instanceId;
    }

    static void suspendRecording(AudioProducer self) {
        Relay.suspend(p(self), true);
    }

    static void resumeRecording(AudioProducer self) {
        Relay.suspend(p(self), false);
    }

    static void resumeAmbientRecording(AudioProducer self) {
        Relay.suspend(p(self), false);
    }

    static void loadVad(AudioProducer self, int flags, String jsonBody) {
        Relay.Producer p = p(self);
        String info = new JSONObject().put("flags", flags).put("vad", jsonBody).put("state", "loaded").toString();
        if (p.relay != null) {
            p.relay.fireAt(p, "localVadLoadStateChange", info);
            p.relay.toConsumers(p, null, "remoteVadLoadStateChange", info);
        }
    }

    static void setCompressionParameters(AudioProducer self, int bitRate, int sampleRate, boolean enable) {
        p(self).bitRate = bitRate;
        p(self).sampleRate = sampleRate;
        p(self).compress = enable;
    }

    static void setStorageManagerPath(AudioProducer self, String absolutePath) {
        p(self).storagePath = absolutePath;
    }

    static void sendCustomMessage(AudioProducer self, String jsonMessage) {
        send(self, null, "customMessageReceived", jsonMessage);
    }

    static void logRemoteMessage(AudioProducer self, String jsonMessage) {
        send(self, null, "logRemoteMessage", jsonMessage);
    }

    static void setAudioConsumerInterfaceVersion_forTestingOnly(AudioProducer self, int version) {
        p(self).consumerVersion = version;
    }

    static void respondToConnectedDeviceListRequest(AudioProducer self, String jsonMessage) {
        send(self, null, "responseToConnectedDeviceListRequest", jsonMessage);
    }

    static void respondToConnectedDeviceVuDataRequest(AudioProducer self, String jsonMessage) {
        send(self, null, "responseToConnectedDeviceVuDataRequest", jsonMessage);
    }

    static void signalDeviceDisconnected(AudioProducer self, String audioConsumerId) {
        send(self, audioConsumerId, "deviceDisconnected", p(self).id);
    }

    static void signalDeviceConnected(AudioProducer self, String audioConsumerId) {
        send(self, audioConsumerId, "deviceConnected", p(self).id);
    }

    static void signalDeviceButtonPress(AudioProducer self, String audioConsumerId) {
        send(self, audioConsumerId, "deviceButtonPressed", p(self).id);
    }

    static String getRecognizerInfoJson(AudioProducer self) {
        return p(self).recognizerInfo;
    }

    static int getNtpStatusAsInt(AudioProducer self) {
        return Relay.producerNtp(p(self));
    }

    /** Audio reaches the consumers at once. */
    static int getCurrentTransmissionLagInMs(AudioProducer self) {
        return 0;
    }
}
