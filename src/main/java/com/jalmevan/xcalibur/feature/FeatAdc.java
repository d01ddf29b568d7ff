package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * The leaf of a front-end: frames of windowN audio samples, framesPerSecond of them per second
 * of audio at samplingRate.
 */
public class FeatAdc extends Feature {

  /**
   * This class is an XML descriptor for the feature: samplingRate (default 16000), frameRate
   * (frames per second, default 100) and windowN (samples per frame, default 256).
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    public Object buildObject(boolean instantiate) throws Throwable {
      // The defaults apply when an attribute is absent: 16000 Hz, 100 frames per second, 256
      // samples per frame. At those values a frame starts every 16000 / 100 = 160 samples, so
      // neighbouring 256-sample frames share 96 samples.
      FeatAdc feature = new FeatAdc(getIntAttribute("samplingRate", 16000),
          (float) getDoubleAttribute("frameRate", 100.0), getIntAttribute("windowN", 256));
      String featureName = getAttribute("name", false);
      if (featureName != null) {
        feature.setName(featureName);
      }
      // The feature is built and returned either way; it is stored in the descriptor only when
      // instantiate is set.
      if (instantiate) {
        setObject(feature);
      }
      buildNodes(feature, instantiate);
      return feature;
    }

    @Override
    public Class getType() {
      return FeatAdc.class;
    }
  }

  public FeatAdc(int samplingRate, float framesPerSecond, int windowN) {
    super(FeatAdc_(samplingRate, framesPerSecond, windowN));
  }

  protected FeatAdc(long handle) {
    super(handle);
  }

  private static native long FeatAdc_(int samplingRate, float framesPerSecond, int windowN);

  public native int getSamplingRate();
}
