/*
 * Java handle for a native listener adapter that forwards audio consumer events to Java clients
 * through a JavaEventBridge. The public constructor asks native code to create the adapter for a
 * given bridge, then hands the returned pointer to RefObject. AudioConsumer creates one adapter
 * when its first listener is added and registers it natively. Each of the fifteen event methods
 * takes the AudioConsumer source first and has a same-named counterpart in IAudioConsumerListener.
 */
package com.talmezo.cds.audioRelay;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class AudioConsumerListenerJavaAdapter extends RefObject {
  protected AudioConsumerListenerJavaAdapter (long ptr) { super(ptr); }

  /**
   * Creates the native adapter that dispatches callbacks through the given bridge.
   *
   * @param context JavaEventBridge as context for dispatching callbacks to java clients.
   */
  public AudioConsumerListenerJavaAdapter(JavaEventBridge context) {
    // The static native factory runs inside the super call because Java requires super first, so
    // the pointer must come from an expression.
    super(AudioConsumerListenerJavaAdapter_(context));
  }
  /**
   * Returns the new native object's address as a long, which RefObject then holds.
   */
  public native static long AudioConsumerListenerJavaAdapter_(JavaEventBridge context);
  public native void triggerAll();
  /**
   * The argument order matches the listener interface. For recordingGroupChangeRequest the long is
   * named groupId here but isoTimeStamp in the interface.
   */
  public native void recordingTriggersRequest(AudioConsumer source, String triggers);
  public native void configurationRequest(AudioConsumer source, String audioProducerInfo);
  public native void microphoneRecordingStateChanged(AudioConsumer source, String currentState);
  public native void remoteVadLoadStateChange(AudioConsumer source, String vadInfo);

  /**
   * Select the specified recording group and start transmission.
   */
  public native void recordingGroupChangeRequest(AudioConsumer source, String audioProducer, long groupId);

  public native void deviceConnected(AudioConsumer source, String audioProducerId);
  public native void deviceDisconnected(AudioConsumer source, String audioProducerId);
  public native void audioAvailableFromUnselectedDevice(AudioConsumer source);
  public native void customMessageReceived(AudioConsumer source, String jsonMessage);
  public native void logRemoteMessage(AudioConsumer source, String logMessage);
  public native void deviceButtonPressed(AudioConsumer source, String audioProducerId);
  public native void registerAudioProducer(AudioConsumer source, String audioProducerInfo);
  public native void unregisterAudioProducer(AudioConsumer source, String audioProducerId);
  public native void responseToConnectedDeviceListRequest(AudioConsumer source, String jsonMessage);
  public native void responseToConnectedDeviceVuDataRequest(AudioConsumer source, String audioProducerId);
}
