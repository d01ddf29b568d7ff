/* Stand-in engine (not product code): AudioConsumerListenerJavaAdapter, its state a Relay.Listener
 * (the bridge it fires, the AudioConsumer it was added to). The event natives fire their event at the
 * bridge at once; triggerAll replays the registrations of its AudioConsumer. */
package anymodal.audioRelay;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.audioRelay.AudioConsumer;
import com.talmezo.cds.audioRelay.AudioConsumerListenerJavaAdapter;

public final class AudioConsumerListenerJavaAdapterNatives {
    private AudioConsumerListenerJavaAdapterNatives() {
    }

    private static void fire(AudioConsumerListenerJavaAdapter self, String method, Object... args) throws Throwable {
        Handles.<Relay.Listener>get(self).bridge.fire(method, args);
    }

    static long AudioConsumerListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(new Relay.Listener(context));
    }

    static void triggerAll(AudioConsumerListenerJavaAdapter self) {
        Relay.replay(Handles.get(self));
    }

    static void recordingTriggersRequest(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String triggers) throws Throwable {
        fire(self, "recordingTriggersRequest", source, triggers);
    }

    static void configurationRequest(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerInfo) throws Throwable {
        fire(self, "configurationRequest", source, audioProducerInfo);
    }

    static void microphoneRecordingStateChanged(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String currentState) throws Throwable {
        fire(self, "microphoneRecordingStateChanged", source, currentState);
    }

    static void remoteVadLoadStateChange(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String vadInfo) throws Throwable {
        fire(self, "remoteVadLoadStateChange", source, vadInfo);
    }

    static void recordingGroupChangeRequest(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducer, long groupId) throws Throwable {
        fire(self, "recordingGroupChangeRequest", source, audioProducer, groupId);
    }

    static void deviceConnected(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerId) throws Throwable {
        fire(self, "deviceConnected", source, audioProducerId);
    }

    static void deviceDisconnected(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerId) throws Throwable {
        fire(self, "deviceDisconnected", source, audioProducerId);
    }

    static void audioAvailableFromUnselectedDevice(AudioConsumerListenerJavaAdapter self, AudioConsumer source) throws Throwable {
        fire(self, "audioAvailableFromUnselectedDevice", source);
    }

    static void customMessageReceived(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String jsonMessage) throws Throwable {
        fire(self, "customMessageReceived", source, jsonMessage);
    }

    static void logRemoteMessage(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String logMessage) throws Throwable {
        fire(self, "logRemoteMessage", source, logMessage);
    }

    static void deviceButtonPressed(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerId) throws Throwable {
        fire(self, "deviceButtonPressed", source, audioProducerId);
    }

    static void registerAudioProducer(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerInfo) throws Throwable {
        fire(self, "registerAudioProducer", source, audioProducerInfo);
    }

    static void unregisterAudioProducer(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerId) throws Throwable {
        fire(self, "unregisterAudioProducer", source, audioProducerId);
    }

    static void responseToConnectedDeviceListRequest(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String jsonMessage) throws Throwable {
        fire(self, "responseToConnectedDeviceListRequest", source, jsonMessage);
    }

    static void responseToConnectedDeviceVuDataRequest(AudioConsumerListenerJavaAdapter self, AudioConsumer source, String audioProducerId) throws Throwable {
        fire(self, "responseToConnectedDeviceVuDataRequest", source, audioProducerId);
    }
}
