package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Native listener object that forwards each AudioProducer event to every client registered on a
 * JavaEventBridge.
 */
public class AudioProducerListenerJavaAdapter extends RefObject {
  protected AudioProducerListenerJavaAdapter (long ptr) { super(ptr); }

  /**
   * Creates the native adapter that dispatches callbacks through the given bridge.
   *
   * @param context JavaEventBridge as context for dispatching callbacks to java clients.
   */
  public AudioProducerListenerJavaAdapter(JavaEventBridge context) {
    // Wraps the native pointer made for this bridge; the owning AudioProducer creates one such
    // adapter per instance.
    super(AudioProducerListenerJavaAdapter_(context));
  }
  public native static long AudioProducerListenerJavaAdapter_(JavaEventBridge context);
  public native void triggerAll();
  public native void updateRecognizerInfo(AudioProducer source, String recognizerInfo);
  public native void responseToConfigurationRequest(AudioProducer source, String configuration);
	public native void startRecordingRequestNotification(AudioProducer source, String devices);
  public native void stopRecordingRequestNotification(AudioProducer source, String info);
  public native void responseToRecordingTriggersRequest(AudioProducer source, String jsonMessage);
  public native void registerAudioConsumer(AudioProducer source, String consumerId);
  public native void unregisterAudioConsumer(AudioProducer source, String consumerId);
  public native void connectedDeviceListRequest(AudioProducer source, String info);
  public native void connectedDeviceVuDataRequest(AudioProducer source, String deviceId);
  public native void recordingDeviceSelectionRequest(AudioProducer source, String deviceToSelect);
  public native void customMessageReceived(AudioProducer source, String jsonMessage);
  public native void cancelAudioProcessing(AudioProducer source, String audioProducerId);
  /**
   * An outbound mirror of the audio consumer's remoteVadLoadStateChange
   * @param source caller which invoked this event.
   * @param vadInfo sent to audio consumers
   */
  public native void localVadLoadStateChange(AudioProducer source, String vadInfo);
  /**
   * ntpInfo arrives as a string; the typed status is read separately through
   * AudioProducer.getNtpStatus.
   */
  public native void ntpStatusChange (AudioProducer source, String ntpInfo);
}
