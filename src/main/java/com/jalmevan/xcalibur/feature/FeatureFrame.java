/*
 * Holds one feature frame in native memory: Feature.getCurrentFrame copies a frame into it, and
 * getDimN and get(index) read it back.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The values of one feature frame.
 */
public class FeatureFrame extends RefObject {
  public FeatureFrame() {
    super(FeatureFrame_());
  }

  protected FeatureFrame(long handle) {
    super(handle);
  }

  private static native long FeatureFrame_();

  public native int getDimN();

  public native float get(int index);
}
