/* Stand-in engine (not product code): AudioConsumer, a client of the in-process Relay (rules there). */
package anymodal.audioRelay;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.TlsCertificateInfo;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.audioRelay.AudioConsumer;

import java.util.ArrayList;

public final class AudioConsumerNatives {
    private AudioConsumerNatives() {
    }

    private static Relay.Consumer c(AudioConsumer self) {
        return Handles.get(self);
    }

    /** Sends method(args) to the producers registered with self whose id is to (all for null or ""). */
    private static void send(AudioConsumer self, String to, String method, Object... args) {
        Relay.Consumer c = c(self);
        if (c.relay != null)
            c.relay.toProducers(c, to, method, args);
    }

    static AudioConsumer construct() {
        return Handles.wrap(AudioConsumer.class, new Relay.Consumer());
    }

    static void connect(AudioConsumer self, String url, String user, String password, String token) {
        Relay.connect(c(self), Relay.address(url, -1), user);
    }

    static void connect(AudioConsumer self, String hostOrUrl, String userName, String password, int reserved1, int reserved2,
            TlsCertificateInfo reserved3) {
        connect(self, hostOrUrl, userName, password, null);
    }

    static void connectToAudioRelayServer(AudioConsumer self, String url, String user, String secret, int isBootToken, int notUsed,
            String channel) {
        c(self).channel = channel;
        connect(self, url, user, secret, null);
    }

    static void disconnect(AudioConsumer self) {
        Relay.disconnect(c(self));
    }

    static String getStatus(AudioConsumer self) {
        return Relay.status(c(self));
    }

    static boolean isConnected(AudioConsumer self) {
        return c(self).relay != null;
    }

    static String getPairedRecordingDeviceName(AudioConsumer self) {
        return Relay.pairedName(c(self));
    }

    static void sendSecretForInitialPairing(AudioConsumer self, String secret) {
        Relay.Consumer c = c(self);
        c.lastSecret = secret;
        c.lastCode = (c.relay == null) ? Relay.AUDIO_CONSUMER_REJECTED : c.relay.answer(c, secret, true);
    }

    /** The answer the last sending of secret got; for another secret, the answer it would get now. */
    static int isLastSentSecretUnique(AudioConsumer self, String secret) {
        Relay.Consumer c = c(self);
        if (secret.equals(c.lastSecret))
            return c.lastCode;
        return (c.relay == null) ? Relay.AUDIO_CONSUMER_REJECTED : c.relay.answer(c, secret, false);
    }

    static void sendCustomMessage(AudioConsumer self, String jsonMessage) {
        send(self, null, "customMessageReceived", jsonMessage);
    }

    static void cancelAudioProcessing(AudioConsumer self, String information) {
        send(self, null, "cancelAudioProcessing", information);
    }

    static void selectRecordingDevice(AudioConsumer self, String recordingDeviceId) {
        c(self).selected = recordingDeviceId;
        send(self, null, "recordingDeviceSelectionRequest", recordingDeviceId);
    }

    static void respondToConfigurationRequest(AudioConsumer self, String jsonMessage) {
        send(self, null, "responseToConfigurationRequest", jsonMessage);
    }

    static void requestConnectedDeviceList(AudioConsumer self, String audioProducerId) {
        send(self, audioProducerId, "connectedDeviceListRequest", c(self).channel);
    }

    static void respondToRecordingTriggersRequest(AudioConsumer self, String jsonMessage) {
        send(self, null, "responseToRecordingTriggersRequest", jsonMessage);
    }

    static void requestConnectedDeviceVuData(AudioConsumer self, String audioProducerId) {
        send(self, audioProducerId, "connectedDeviceVuDataRequest", c(self).channel);
    }

    static String getChannel(AudioConsumer self) {
        return c(self).channel;
    }

    static String[] getAudioRelayKeys(AudioConsumer self) {
        return new ArrayList<>(c(self).info.keySet()).toArray(new String[0]);
    }

    static String getAudioRelayInfoByKey(AudioConsumer self, String audioRelayKey) {
        return c(self).info.get(audioRelayKey);
    }

    static void suspend(AudioConsumer self) {
        Relay.resume(c(self), false);
    }

    static void resume(AudioConsumer self) {
        Relay.resume(c(self), true);
    }

    static void resumeAmbientRecording(AudioConsumer self) {
        Relay.resume(c(self), true);
    }

    static boolean isRecording(AudioConsumer self) {
        return Relay.isRecording(c(self));
    }

    static void processAudioStream(AudioConsumer self) {
        Relay.process(c(self));
    }

    static void addAudioConsumerListener_(AudioConsumer self, RefObject adapter) {
        Relay.Listener l = Handles.get(adapter);
        l.owner = c(self);
        if (!c(self).listeners.contains(l))
            c(self).listeners.add(l);
    }

    static void removeAudioConsumerListener_(AudioConsumer self, RefObject adapter) {
        c(self).listeners.remove(Handles.<Relay.Listener>get(adapter));
    }
}
