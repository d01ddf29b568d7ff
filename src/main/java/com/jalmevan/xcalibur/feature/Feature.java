package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.util.Properties;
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

  /**
   * There is no public constructor; instances wrap a handle made by a subclass's native
   * constructor.
   */
  protected Feature(long handle) {
    super(handle);
  }

  /**
   * FeatAdc.Descriptor passes the XML "name" attribute here when it is given.
   */
  public native void setName(String name);

  public native int getDimN();

  /**
   * This is a rate, not a length: at 100 frames per second one frame covers 1/100 s = 10 ms.
   */
  public native float getFramesPerSecond();

  /**
   * The features this one computes its frames from, one level down the front-end graph.
   */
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

  /**
   * Hands a speaker profile to the feature graph (e.g. the warp of the warping features) and
   * starts the profile statistics of the frames read from then on.
   */
  public native void setProfile(Properties profile);

  /**
   * Writes the profile statistics (the feature means) of the frames read since setProfile into
   * profile.
   */
  public native void updateProfile(Properties profile);

  /**
   * True when the frames depend on the decoded tokens passed by updateOnFinalizedTokens, so a
   * decoder must pass them on.
   */
  public native boolean doUpdateOnFinalizedTokens();

  /**
   * Passes the items from..to-1 of a hypothesis of the current audio, whose frames are final; the
   * frames of filler items do not count as speech.
   */
  public native void updateOnFinalizedTokens(Hypo hypo, int from, int to);
}
