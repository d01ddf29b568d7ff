/*
 * Adapts IAudioProducerListener to MMAudioProducerListener. The producer calls each override with
 * itself as source, and the override drops source and passes the remaining string unchanged to the
 * wrapped listener's method of the same name. Nothing is filtered, queued or caught, so listener
 * code runs on whatever thread the producer uses to deliver the event, and any exception it throws
 * goes back to the producer. The bridge holds no state beyond the listener, so several bridges may
 * wrap one listener, one bridge per producer, and the listener then hears all of those producers
 * without being able to tell them apart.
 */
package com.talmezo.mobile;

import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.cds.audioRelay.IAudioProducerListener;

/**
 * Hands an AudioProducer's events to an MMAudioProducerListener, without the producer:
 * producer.addAudioProducerListener(new MMAudioProducerListenerBridge(listener)).
 */
public class MMAudioProducerListenerBridge implements IAudioProducerListener {
    /**
     * The target of every event, set once in the constructor and never replaced. Null is not
     * checked here, so with a null listener the first event would end in a NullPointerException.
     */
    private final MMAudioProducerListener listener;

    public MMAudioProducerListenerBridge(MMAudioProducerListener listener) {
        this.listener = listener;
    }

    /**
     * Each override below follows this pattern: it drops the source argument, because the
     * MMAudioProducerListener methods take only the string.
     */
    @Override
    public void audioListenerAddDiagnosticAudioStream(AudioProducer source, String audioStreamType) {
        listener.audioListenerAddDiagnosticAudioStream(audioStreamType);
    }

    @Override
    public void audioListenerAudioAlert(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerAudioAlert(recordingDeviceId);
    }

    /**
     * Still forwarded although deprecated, so a listener that handles this event keeps receiving
     * it for as long as the producer emits it.
     */
    @Override
    @Deprecated
    public void audioListenerAudioAvailableFromUnselectedMicrophone(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerAudioAvailableFromUnselectedMicrophone(recordingDeviceId);
    }

    @Override
    @Deprecated
    public void audioListenerAudioDeviceChannelChange(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerAudioDeviceChannelChange(recordingDeviceId);
    }

    @Override
    public void audioListenerAudioLevel(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerAudioLevel(recordingDeviceId);
    }

    @Override
    public void audioListenerDeviceStateChanged(AudioProducer source, String state) {
        listener.audioListenerDeviceStateChanged(state);
    }

    @Override
    public void audioListenerSilenceDetected(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerSilenceDetected(recordingDeviceId);
    }

    @Override
    public void audioListenerSpeechDetected(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerSpeechDetected(recordingDeviceId);
    }

    @Override
    public void audioListenerSpeechEnded(AudioProducer source, String recordingDeviceId) {
        listener.audioListenerSpeechEnded(recordingDeviceId);
    }

    @Override
    public void cancelAudioProcessing(AudioProducer source, String recordingDeviceId) {
        listener.cancelAudioProcessing(recordingDeviceId);
    }

    @Override
    public void connectedDeviceListRequest(AudioProducer source, String consumerId) {
        listener.connectedDeviceListRequest(consumerId);
    }

    @Override
    public void connectedDeviceVuDataRequest(AudioProducer source, String consumerId) {
        listener.connectedDeviceVuDataRequest(consumerId);
    }

    /**
     * The message is passed through as it is; the bridge does not parse or inspect custom
     * messages.
     */
    @Override
    public void customMessageReceived(AudioProducer source, String message) {
        listener.customMessageReceived(message);
    }

    @Override
    public void localVadLoadStateChange(AudioProducer source, String vadInfo) {
        listener.localVadLoadStateChange(vadInfo);
    }

    @Override
    public void ntpStatusChange(AudioProducer source, String ntpInfo) {
        listener.ntpStatusChange(ntpInfo);
    }

    @Override
    public void recordingDeviceSelectionRequest(AudioProducer source, String recordingDeviceId) {
        listener.recordingDeviceSelectionRequest(recordingDeviceId);
    }

    @Override
    public void registerAudioConsumer(AudioProducer source, String consumerId) {
        listener.registerAudioConsumer(consumerId);
    }

    @Override
    public void responseToConfigurationRequest(AudioProducer source, String configuration) {
        listener.responseToConfigurationRequest(configuration);
    }

    @Override
    public void responseToRecordingTriggersRequest(AudioProducer source, String recordingTriggers) {
        listener.responseToRecordingTriggersRequest(recordingTriggers);
    }

    @Override
    public void startRecordingRequestNotification(AudioProducer source, String recordingDeviceIds) {
        listener.startRecordingRequestNotification(recordingDeviceIds);
    }

    @Override
    public void stopRecordingRequestNotification(AudioProducer source, String sessionId) {
        listener.stopRecordingRequestNotification(sessionId);
    }

    @Override
    public void tagAudioAsForegroundSpeechRequestNotification(AudioProducer source, String sessionId) {
        listener.tagAudioAsForegroundSpeechRequestNotification(sessionId);
    }

    @Override
    public void unregisterAudioConsumer(AudioProducer source, String consumerId) {
        listener.unregisterAudioConsumer(consumerId);
    }

    /**
     * This is the last forward. The listener interface mirrors these overrides method for method,
     * so a new producer callback needs a method added there and a matching forward added here.
     */
    @Override
    public void updateRecognizerInfo(AudioProducer source, String voiceRecognizerInfo) {
        listener.updateRecognizerInfo(voiceRecognizerInfo);
    }
}
