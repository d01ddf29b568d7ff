/*
 * Declares the producer events an app can receive as plain strings. Each method mirrors an
 * IAudioProducerListener callback with the AudioProducer argument dropped, and
 * MMAudioProducerListenerBridge forwards to it one to one. An implementer receives every event, so
 * each method needs a body, even an empty one. The single String carries the device id, consumer
 * id, session id or payload that its parameter names.
 */
package com.talmezo.mobile;

/**
 * The audio relay producer's events, as com.talmezo.cds.audioRelay.IAudioProducerListener has them,
 * without the producer: an app hears them through an MMAudioProducerListenerBridge registered with
 * the AudioProducer.
 */
public interface MMAudioProducerListener {
    void audioListenerAddDiagnosticAudioStream(String audioStreamType);
    void audioListenerAudioAlert(String recordingDeviceId);
    /**
     * Kept deprecated to match the deprecated producer callback that the bridge still forwards, so
     * implementations must still provide it.
     */
    @Deprecated
    void audioListenerAudioAvailableFromUnselectedMicrophone(String recordingDeviceId);
    @Deprecated
    void audioListenerAudioDeviceChannelChange(String recordingDeviceId);
    void audioListenerAudioLevel(String recordingDeviceId);
    void audioListenerDeviceStateChanged(String state);
    void audioListenerSilenceDetected(String recordingDeviceId);
    void audioListenerSpeechDetected(String recordingDeviceId);
    void audioListenerSpeechEnded(String recordingDeviceId);
    void cancelAudioProcessing(String recordingDeviceId);
    void connectedDeviceListRequest(String consumerId);
    void connectedDeviceVuDataRequest(String consumerId);
    void customMessageReceived(String message);
    void localVadLoadStateChange(String vadInfo);
    void ntpStatusChange(String ntpInfo);
    void recordingDeviceSelectionRequest(String recordingDeviceId);
    void registerAudioConsumer(String consumerId);
    void responseToConfigurationRequest(String configuration);
    void responseToRecordingTriggersRequest(String recordingTriggers);
    void startRecordingRequestNotification(String recordingDeviceIds);
    void stopRecordingRequestNotification(String sessionId);
    void tagAudioAsForegroundSpeechRequestNotification(String sessionId);
    void unregisterAudioConsumer(String consumerId);
    void updateRecognizerInfo(String voiceRecognizerInfo);
}
