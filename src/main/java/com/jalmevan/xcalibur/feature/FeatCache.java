package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.util.Properties;

/**
 * Keeps the frames of its source for the current audio, so that an utterance can be read again
 * from its first frame (reset()) without computing it again.
 */
public class FeatCache extends Feature {

  /**
   * Reads its frames from source and keeps them, so reset() can go back to the first frame of the
   * current audio.
   */
  public FeatCache(Feature source) {
    super(FeatCache_(source));
  }

  protected FeatCache(long handle) {
    super(handle);
  }

  private static native long FeatCache_(Feature source);

  /**
   * Puts the speaker profile values the feature graph uses into profile.
   */
  public native void getProperties(Properties profile);

  /**
   * Moves back to before the first frame of the current audio.
   */
  public native void reset();
}
