package com.talmezo.cds.audioRelay;

/**
 * Client callback set for AudioProducer events. Several methods here have no matching native
 * adapter method and may never be invoked through the bridge.
 */
public interface IAudioProducerListener {
  /**
   * Request to cancel audio processing.
   */
  public void cancelAudioProcessing(AudioProducer source, String recordingDeviceId);

  /**
   * Request to display attached remote list of device attached to a selected microphone
   *
   * @param consumerId recording device designation
   */
  public void connectedDeviceListRequest(AudioProducer source, String consumerId);

  /**
   * Request to display most recent VU data for one of more devices specified in
   * my consumerId.
   *
   * @param consumerId device interface with/without a set of instances.
   */
  public void connectedDeviceVuDataRequest(AudioProducer source, String consumerId);

  /**
   * Process an application-specific properties string message.
   *
   * @param message audio consumer device information
   */
  public void customMessageReceived(AudioProducer source, String message);
  /**
   * A different microphone has taken over streaming, except for this very initial notification,
   * should not occur when using a headset/headphone but can in other cases when not
   * it is turned on or off (detected again): for example, when unplugging or plugging in a USB mic.
   *
   * @param recordingDeviceId connection information (uuid, etc) of preferred recording device.
   * An empty recordingDeviceId means that at device has been disconnected (or been turned off).
   */

  @Deprecated
  public void audioListenerAudioDeviceChannelChange(AudioProducer source, String recordingDeviceId);

  /**
   * Request to select a recording device.
   *
   * @param recordingDeviceId device to select
   */
  public void recordingDeviceSelectionRequest(AudioProducer source, String recordingDeviceId);

  /**
   * A new audio consumer has connected.
   *
   * @param consumerId consumer's unique id.
   */
  public void registerAudioConsumer(AudioProducer source, String consumerId);

  /**
   * Pairs with registerAudioConsumer and carries the same consumer id.
   */
  public void unregisterAudioConsumer(AudioProducer source, String consumerId);

  /**
   * The state is an opaque string passed through from native code.
   */
  public void audioListenerDeviceStateChanged(AudioProducer source, String state);

  /**
   * Recognizer metadata: server, principal, channel, etc. for this session.
   *
   * @param voiceRecognizerInfo voice recognition object describing the server, principal, channel, etc. for this session
   */
  void updateRecognizerInfo(AudioProducer source, String voiceRecognizerInfo);

  /**
   * A raw audio alert has been requested.
   *
   * @param recordingDeviceId device information
   */
  void audioListenerAudioAlert(AudioProducer source, String recordingDeviceId);

  /**
   * Adds a diagnostic audio stream of the specified type.
   */
  void audioListenerAddDiagnosticAudioStream(AudioProducer source, String audioStreamType);

  /**
   * A new audio producer has been requested to begin recording, to start streaming audio.
   *
   * @param recordingDeviceIds comma separated list of devices to start sending audio streams
   */

  public void startRecordingRequestNotification(AudioProducer source, String recordingDeviceIds);

  /**
   * A recording request being stopped, specified previously in a request for recording().
   *
   * @param sessionId used at start of recording
   */
  public void stopRecordingRequestNotification(AudioProducer source, String sessionId);

  /**
   * Signal a request to audio producer to tag a portion of the input stream
   * as the next session of foreground speech.
   */
  public void tagAudioAsForegroundSpeechRequestNotification(AudioProducer source, String sessionId);

  /**
   * Response indicating what audio streams are selected to be recorded when
   * the remote client has enabled multi-mic support.
   *
   * @param recordingTriggers previously agreed to
   */
  public void responseToRecordingTriggersRequest (AudioProducer source, String recordingTriggers);



  /**
   * Response to a configuration request.
   *
   * @param configuration the application-specific configuration for audio producer
   */
  void responseToConfigurationRequest(AudioProducer source, String configuration);


  /**
   * Audio is available from a microphone that is not selected.
   *
   * @param recordingDeviceId device information
   */
  @Deprecated
  void audioListenerAudioAvailableFromUnselectedMicrophone(AudioProducer source, String recordingDeviceId);

  /**
   * An system message indicating that sufficient audio input for recognition has been delivered.
   *
   * @param recordingDeviceId device information
   */

  void audioListenerSpeechDetected(AudioProducer source, String recordingDeviceId);

  /**
   * An system message updating that silence (frames with zero gain value) has been entered in streaming audio, not
   * yet determining whether this is the current speaker or not.
   *
   * @param recordingDeviceId device information
   */

  void audioListenerSilenceDetected(AudioProducer source, String recordingDeviceId);

  /**
   * An system message updating that silence (zero gain sensed in streaming audio) has been exceeded such that
   * it now seems likely that no speech has occurred.
   *
   * @param recordingDeviceId device information
   */

  void audioListenerSpeechEnded(AudioProducer source, String recordingDeviceId);

  /**
   * An system message updating the mic LED/VU display.
   *
   * @param recordingDeviceId device information
   */

  void audioListenerAudioLevel(AudioProducer source, String recordingDeviceId);

  /**
   * An outbound mirror of AudioConsumer's remoteVadLoadStateChange
   * @param vadInfo sent to audio consumers
   */
  void localVadLoadStateChange(AudioProducer source, String vadInfo);

  /**
   * The string form of NTP status; the typed value comes from AudioProducer.getNtpStatus.
   */
  void ntpStatusChange (AudioProducer source, String ntpInfo);

};
