package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.IAudioStream;

/**
 * A node of the engine's acoustic front-end: it computes one frame of getDimN() values per
 * 1/getFramesPerSecond() seconds from the frames of its source features; the leaves read audio.
 */
public class Feature extends RefObject {

  /**
   * The base of the features' XML descriptors.
   */
  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }
  }

  protected Feature(long handle) {
    super(handle);
  }

  public native void setName(String name);

  public native int getDimN();

  public native float getFramesPerSecond();

  public native Feature[] getSourceFeatures();

  /**
   * Moves to the next frame; false at the end of the audio.
   */
  public native boolean nextFrame();

  /**
   * Copies the frame nextFrame moved to into frame.
   */
  public native void getCurrentFrame(FeatureFrame frame);

  /**
   * Starts over on new audio, which the leaves of the feature graph read.
   */
  public native void reset(IAudioStream audio);
}
