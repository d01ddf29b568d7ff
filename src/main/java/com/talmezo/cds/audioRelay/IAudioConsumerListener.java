package com.talmezo.cds.audioRelay;

/**
 * Client callback set for AudioConsumer events, reached through the bridge and the native adapter;
 * each payload is a string, often JSON.
 */
public interface IAudioConsumerListener {

  /**
   * Event delivered for a recording triggers request.
   *
   * @param audioProducer device information
   */
  void recordingTriggersRequest (AudioConsumer source, String audioProducer);

  /**
   * Event delivered acknowledge sent configuration request.
   *
   * @param audioProducer device information
   */
  public void configurationRequest (AudioConsumer source, String audioProducer);

  /**
   * Signal source to start streaming audio and the source to start transmitting audio.
   *
   * @param audioProducer idle, with no recording and transmission running.
   */
	public void recordingGroupChangeRequest (AudioConsumer source, String audioProducer, long isoTimeStamp) ;

  /**
   * A previously unused device (with one associated with no existing device connections) has become connected.
   *
    * @param audioProducer instance creating this connection
   */
  public void deviceConnected (AudioConsumer source, String audioProducer);

  /**
   * A previously unused device (with one associated with no existing device connections) has become disconnected.
   *
   * @param audioProducer instance creating this connection
   */
  public void deviceDisconnected (AudioConsumer source, String audioProducer);

  /**
   * This callback carries only the source; no device id comes with it.
   */
  public void audioAvailableFromUnselectedDevice (AudioConsumer source);

  /**
   * Some audio processing (recognition, recording) device has sent an application specific message.
   *
   * @param device registered audio producer device information (see updateAudioProducerInfo())
   */
  public void customMessageReceived (AudioConsumer source, String device);

  /**
   * Some audio processing (recognition, recording) device has sent a diagnostic
   * log message for inclusion in audio consumer's file log
   *
   * @param producer audio producer from whom this message came
   * @param message follow-on message to be saved in the audio consumer's mvp log.
   */
  public void logRemoteMessage (AudioConsumer producer, String message);

  /**
   * User has pressed a button on the device.  Primary example is start and stop for recording a command.
   *
   * @param audioProducer instance creating this connection
   */
  public void deviceButtonPressed (AudioConsumer source, String audioProducer);

  /**
   * The audioProducer payload describes the producer registered through updateAudioProducerInfo;
   * unregistration passes an id.
   */
  public void registerAudioProducer (AudioConsumer source, String audioProducer);

  public void unregisterAudioProducer (AudioConsumer source, String audioProducer);

  /**
   * Answers requestConnectedDeviceList; the string is the responding JSON message.
   */
  public void responseToConnectedDeviceListRequest (AudioConsumer source, String audioProducer);

  /**
   * Answers requestConnectedDeviceVuData.
   */
  public void responseToConnectedDeviceVuDataRequest (AudioConsumer source, String audioProducer);

  /**
   * The state arrives as a string, not a boolean, and is parsed by the client.
   */
  public void microphoneRecordingStateChanged (AudioConsumer source, String isRecording);

  /**
   * The inbound counterpart of the producer's localVadLoadStateChange.
   */
  public void remoteVadLoadStateChange(AudioConsumer source, String vadInfo);
};
