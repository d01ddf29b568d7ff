/*
 * Wraps a native feature built on one input with an update count, an SNR value and a noise energy.
 * The Descriptor reads these from XML and creates the native object, whose handle goes to the
 * Feature base. It then sets the optional name, registers the object only when instantiate is
 * true, and builds child nodes either way.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native class IONormPower.
 */
public class FeatNormPower extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      // When the attributes are absent, the defaults are updateN 0, snr 2.0 and noiseEnergy 0.0.
      int updateN = getIntAttribute("updateN", 0);
      float snr = getFloatAttribute("snr", 2.0f);
      float noiseEnergy = getFloatAttribute("noiseEnergy", 0.0f);

      FeatNormPower feature = new FeatNormPower(input, updateN, snr, noiseEnergy);

      if (featureName != null) {
        feature.setName(featureName);
      }

      if (instantiate) {
        setObject(feature);
      }

      buildNodes(feature, instantiate);

      return feature;

    }

    @Override
    public final Class getType() {
      return FeatNormPower.class;
    }

  }

  public FeatNormPower(Feature input, int updateN, float snr, float noiseEnergy) {
    super(FeatNormPower_(input, updateN, snr, noiseEnergy));
  }

  private static native long FeatNormPower_(Feature input, int updateN, float snr, float noiseEnergy);


  @Override
  public native float getFramesPerSecond();

  /**
   * Wraps an existing native handle without creating a new native object.
   */
  protected FeatNormPower(long jptr) {
    super(jptr);
  }

}
