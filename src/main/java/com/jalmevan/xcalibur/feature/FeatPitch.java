package com.jalmevan.xcalibur.feature;

/**
 * A pitch track of the audio.
 */
public class FeatPitch extends Feature {
  /**
   * There is no public constructor; an instance only wraps an existing native handle.
   */
  protected FeatPitch(long handle) {
    super(handle);
  }
}
