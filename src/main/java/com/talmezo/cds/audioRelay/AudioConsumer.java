/*
 * Wraps a native audio consumer object: nearly every method is a native call for connecting,
 * pairing by secret, sending requests and reading state. Listener support is the Java-side logic.
 * The first added listener creates one JavaEventBridge and one AudioConsumerListenerJavaAdapter
 * bound to it, and registers that adapter natively. Later listeners only join the bridge. The add
 * and remove methods and finalize share the two listener fields, and the add and remove methods
 * are synchronized on this object.
 */
package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.base.TlsCertificateInfo;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class AudioConsumer extends RefObject {
  /**
   * Takes the native pointer and passes it to RefObject; callers normally get instances from
   * construct().
   */
  protected AudioConsumer(long ptr) { super(ptr); }
  public static native AudioConsumer construct();
  public native void connect(String url, String user, String password, String token);
  @Pinvoke(ignore=true)
  public native void connect(String hostOrUrl, String userName, String password, int reserved1, int reserved2, TlsCertificateInfo reserved3);

  /**
   * Connects to the audio relay server on the given channel.
   */
  public native void connectToAudioRelayServer(String url, String user, String secret, int isBootToken, int notUsed, String channel);

  public native void disconnect();
  public native String getStatus();
  public native boolean isConnected ();
  public native String getPairedRecordingDeviceName();

  /**
   * initial response message is {deviceStatusMessage_MQS, result==AUDIO_CONSUMER_ACCEPTED}
   * followed by device registration and other initial messages.
   */
  public native void sendSecretForInitialPairing(String secret);

  /**
   * response message is DEVICE_STATUS_MQS with result.intValue equal to one of these enum values:
   * AUDIO_CONSUMER_ALREADY_PAIRED_TO_THIS_SECRET
   * AUDIO_CONSUMER_ALREADY_PAIRED_TO_A_DIFFERENT_SECRET
   * AUDIO_CONSUMER_ACCEPTED
   * AUDIO_CONSUMER_REJECTED.
   */
  public native int isLastSentSecretUnique (String secret);

  public native void sendCustomMessage(String jsonMessage);
  public native void cancelAudioProcessing(String information);
  public native void selectRecordingDevice(String recordingDeviceId);
  public native void respondToConfigurationRequest(String jsonMessage);
  public native void requestConnectedDeviceList(String audioProducerId);
  public native void respondToRecordingTriggersRequest(String jsonMessage);
  public native void requestConnectedDeviceVuData(String audioProducerId);
  public native String getChannel();
  public native String[] getAudioRelayKeys();
  public native String getAudioRelayInfoByKey(String audioRelayKey);
  public native void suspend();
  public native void resume();
  public native boolean isRecording();

  public native void processAudioStream();

  /**
   * Resume recording when suspended because none of the earlier consumers are connected.
   */
  public native void resumeAmbientRecording();

  /**
   * Only a null paired device name counts as unpaired, so an empty name still makes this return
   * true.
   */
  public boolean isPaired () { return (getPairedRecordingDeviceName() != null); }

  // Support for IAudioConsumerListener
  @SuppressWarnings("UnusedDeclaration")
  public synchronized void addAudioConsumerListener (IAudioConsumerListener client) {
    // Only the first call builds the bridge and adapter and registers the adapter natively. After
    // that the native side holds exactly one adapter however many listeners join. Synchronization
    // keeps two concurrent first calls from each creating a bridge.
    if (eventBridge_ == null) {
      eventBridge_ = new JavaEventBridge();
      eventAdapter_ = new AudioConsumerListenerJavaAdapter(eventBridge_);
      addAudioConsumerListener_ (eventAdapter_);
    }
    eventBridge_.addListener(client);
  }
  private native void addAudioConsumerListener_ (RefObject adapter);

  @SuppressWarnings("UnusedDeclaration")
  public synchronized void removeAudioConsumerListener (IAudioConsumerListener client) {
    // Removing before any listener was added does nothing. Otherwise only the bridge's listener
    // set changes and the adapter stays registered.
    if (eventBridge_ == null) return;
    eventBridge_.removeListener(client);
  }
  private native void removeAudioConsumerListener_ (RefObject adapter);
  /**
   * Both fields stay null until the first listener is added. This field keeps the adapter
   * reachable for as long as this consumer is.
   */
  private AudioConsumerListenerJavaAdapter eventAdapter_ = null;
  private JavaEventBridge eventBridge_ = null;

  @Override
  protected void finalize () throws Throwable {
    // Clears the bridge's listeners before the base class finalizes, and only if a listener was
    // ever added.
    if (eventBridge_ != null) eventBridge_.removeAllListeners();
    super.finalize();
  }
}
