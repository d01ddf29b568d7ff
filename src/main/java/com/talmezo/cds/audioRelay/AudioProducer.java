package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.base.TlsCertificateInfo;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.jalmevan.xcalibur.util.JavaEventBridge;

/**
 * Java face of a native audio producer; its listener support works like AudioConsumer's.
 */
public class AudioProducer extends RefObject {

  protected AudioProducer(long ptr) { super(ptr); }

	public static native AudioProducer construct();

  /**
   * Relay client access
   *
   * @param host host URL
   * @param port host port
   * @param certificate certificate as a string
   */
  public native void connect(String host, int port, String certificate, String itf,
           String user, String recordingDevice, String serverClusterName, String expectedServerName);

  /**
   * Relay client access using certificate information.
   * @param host host URL
   * @param certificate certificate information
   * @param user user name (=device name)
   */
  @Pinvoke(ignore=true)
  public native void connect(String host, TlsCertificateInfo certificate, String user, String password, String token, String extra1, String extra2);

  @Pinvoke(ignore=true)
  public native void connect2(String host, int port, TlsCertificateInfo certificate,
                             String systemName, String user, String password, String token, String extra);

  @Pinvoke(ignore=true)
  public native void connect(String host, int port, TlsCertificateInfo certificate, String itf,
           String user, String recordingDevice, String serverClusterName, String expectedServerName);

  public native void disconnect();

  public native boolean isPaired();

  public native void ping();

  public native void startAggressiveGainAdjustment();
  public native void endAggressiveGainAdjustment();

  public native String getRecordingDevice();
  public native void setRecordingDevice(String recordingDeviceId);

  public native boolean isConnected();
  public native String getLoginName();

  public native String getStatus();

  // id is case-sensitive and must be unique among audio sources
  public native void updateAudioProducerInfo(String id, String name, String docTypes, String recordingDevices);

  public native void requestAuthorIdForInitialPairing(String pairingSecretCode);

  public native void requestConfiguration(String configurationName);

  public native String getAuthorId();

  public native boolean isRecording();

  public native void requestRecordingTriggers(String audioConsumerId);

  public native String getAudioRelayInfoByIndex(int index);

  // Support for IAudioProducerListener
  public synchronized void addAudioProducerListener (IAudioProducerListener client) {
    // As in AudioConsumer, the first listener creates the bridge and registers a single adapter
    // with native code; later clients only join the bridge.
    if (eventBridge_ == null) {
      eventBridge_ = new JavaEventBridge();
      eventAdapter_ = new AudioProducerListenerJavaAdapter(eventBridge_);
      addAudioProducerListener_ (eventAdapter_);
    }
    eventBridge_.addListener(client);
  }
  private native void addAudioProducerListener_ (RefObject adapter);

  @SuppressWarnings("UnusedDeclaration")
  public synchronized void removeAudioProducerListener (IAudioProducerListener client) {
    // Removing before any add is a no-op, and the adapter stays registered after the last client
    // leaves.
    if (eventBridge_ == null) return;
    eventBridge_.removeListener(client);
  }
  private native void removeAudioProducerListener_ (RefObject adapter);
  private AudioProducerListenerJavaAdapter eventAdapter_ = null;
  private JavaEventBridge eventBridge_ = null;

  @Override
  protected void finalize () throws Throwable {
    // Clears bridge clients at collection time so no Java listener is reachable from pending
    // native callbacks.
    if (eventBridge_ != null) eventBridge_.removeAllListeners();
    super.finalize();
  }
  /**
   * Adjusting recording gain.
   */
  public native void setRecordingGain(int percentage);
  public native int getRecordingGainLocal();
  public native long getAudioConsumerTimeMs();
  public native float getLpower();
  public native String getCurrentRecordingGroup();
  public native void setCurrentRecordingGroup(String instanceId);

  /**
   * Pause & resume active recording.
   */
  public native void suspendRecording();
  public native void resumeRecording();

  /**
   * Resume recording when suspended because none of the earlier consumers are connected.
   */
  public native void resumeAmbientRecording();

  /**
   * Load the voice activity detector.
   *
   * @param flags load flags
   * @param jsonBody JSON description of the detector to load
   */
  public native void loadVad(int flags, String jsonBody);
  /**
   * Set the maximum compressed bit rate, the sampling rate and whether compression is enabled
   * for audio captured by the AudioProducer.
   *
   * @param bitRate (maximum) compression rate; higher bit rates correlate with better quality.
   * @param sampleRate raw audio sampling rate
   * @param enable enable compression
   */
  public native void setCompressionParameters(int bitRate, int sampleRate, boolean enable);

  public native void setStorageManagerPath(String absolutePath);
  public native void sendCustomMessage(String jsonMessage);
  public native void logRemoteMessage(String jsonMessage);
  public native void setAudioConsumerInterfaceVersion_forTestingOnly(int version);
  public native void respondToConnectedDeviceListRequest(String jsonMessage);
  public native void respondToConnectedDeviceVuDataRequest(String jsonMessage);
  public native void signalDeviceDisconnected(String audioConsumerId);
  public native void signalDeviceConnected(String audioConsumerId);
  public native void signalDeviceButtonPress(String audioConsumerId);
  public native String getRecognizerInfoJson();

  // NTP sync status as an ordinal of NtpStatus
  private native int getNtpStatusAsInt ();
  /**
   * Maps the native ordinal by position in values(), so the native value must lie within 0 to 5; a
   * value outside that range throws ArrayIndexOutOfBoundsException. For example, 4 maps to
   * NTP_AVAILABLE.
   */
  public NtpStatus getNtpStatus () {
    return NtpStatus.values()[getNtpStatusAsInt()];
   }

  public native int getCurrentTransmissionLagInMs();

  /**
   * Declaration order must match the native ordinals; the stored code equals each constant's
   * ordinal, and reordering would silently remap statuses.
   */
  public enum NtpStatus {
    NTP_UNKNOWN(0), // insufficient info to determine NTP sync status
    NTP_NO_AUDIO_CONSUMER(1),
    NTP_NOT_SUPPORTED(2),
    NTP_INITIALIZING(3),
    NTP_AVAILABLE(4),
    NTP_ERROR(5);

    /**
     * Kept equal to ordinal(); getNtpStatus indexes by position and never reads this field.
     */
    private final int ntpStatus;
    NtpStatus(int ntpStatus) {
      this.ntpStatus = ntpStatus;
    }
  }
}
