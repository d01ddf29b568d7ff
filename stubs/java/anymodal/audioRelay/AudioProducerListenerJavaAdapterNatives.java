/* Stand-in engine (not product code): AudioProducerListenerJavaAdapter, its state a Relay.Listener
 * (the bridge it fires, the AudioProducer it was added to). The event natives fire their event at the
 * bridge at once; triggerAll replays the registrations of its AudioProducer. updateRecognizerInfo also keeps
 * the info as the producer's getRecognizerInfoJson. */
package anymodal.audioRelay;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.cds.audioRelay.AudioProducerListenerJavaAdapter;

public final class AudioProducerListenerJavaAdapterNatives {
    private AudioProducerListenerJavaAdapterNatives() {
    }

    private static void fire(AudioProducerListenerJavaAdapter self, String method, Object... args) throws Throwable {
        Handles.<Relay.Listener>get(self).bridge.fire(method, args);
    }

    static long AudioProducerListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(new Relay.Listener(context));
    }

    static void triggerAll(AudioProducerListenerJavaAdapter self) {
        Relay.replay(Handles.get(self));
    }

    static void updateRecognizerInfo(AudioProducerListenerJavaAdapter self, AudioProducer source, String recognizerInfo) throws Throwable {
        Handles.<Relay.Producer>get(source).recognizerInfo = recognizerInfo;
        fire(self, "updateRecognizerInfo", source, recognizerInfo);
    }

    static void responseToConfigurationRequest(AudioProducerListenerJavaAdapter self, AudioProducer source, String configuration) throws Throwable {
        fire(self, "responseToConfigurationRequest", source, configuration);
    }

    static void startRecordingRequestNotification(AudioProducerListenerJavaAdapter self, AudioProducer source, String devices) throws Throwable {
        fire(self, "startRecordingRequestNotification", source, devices);
    }

    static void stopRecordingRequestNotification(AudioProducerListenerJavaAdapter self, AudioProducer source, String info) throws Throwable {
        fire(self, "stopRecordingRequestNotification", source, info);
    }

    static void responseToRecordingTriggersRequest(AudioProducerListenerJavaAdapter self, AudioProducer source, String jsonMessage) throws Throwable {
        fire(self, "responseToRecordingTriggersRequest", source, jsonMessage);
    }

    static void registerAudioConsumer(AudioProducerListenerJavaAdapter self, AudioProducer source, String consumerId) throws Throwable {
        fire(self, "registerAudioConsumer", source, consumerId);
    }

    static void unregisterAudioConsumer(AudioProducerListenerJavaAdapter self, AudioProducer source, String consumerId) throws Throwable {
        fire(self, "unregisterAudioConsumer", source, consumerId);
    }

    static void connectedDeviceListRequest(AudioProducerListenerJavaAdapter self, AudioProducer source, String info) throws Throwable {
        fire(self, "connectedDeviceListRequest", source, info);
    }

    static void connectedDeviceVuDataRequest(AudioProducerListenerJavaAdapter self, AudioProducer source, String deviceId) throws Throwable {
        fire(self, "connectedDeviceVuDataRequest", source, deviceId);
    }

    static void recordingDeviceSelectionRequest(AudioProducerListenerJavaAdapter self, AudioProducer source, String deviceToSelect) throws Throwable {
        fire(self, "recordingDeviceSelectionRequest", source, deviceToSelect);
    }

    static void customMessageReceived(AudioProducerListenerJavaAdapter self, AudioProducer source, String jsonMessage) throws Throwable {
        fire(self, "customMessageReceived", source, jsonMessage);
    }

    static void cancelAudioProcessing(AudioProducerListenerJavaAdapter self, AudioProducer source, String audioProducerId) throws Throwable {
        fire(self, "cancelAudioProcessing", source, audioProducerId);
    }

    static void localVadLoadStateChange(AudioProducerListenerJavaAdapter self, AudioProducer source, String vadInfo) throws Throwable {
        fire(self, "localVadLoadStateChange", source, vadInfo);
    }

    static void ntpStatusChange(AudioProducerListenerJavaAdapter self, AudioProducer source, String ntpInfo) throws Throwable {
        fire(self, "ntpStatusChange", source, ntpInfo);
    }
}
