/*
 * Builds a native-backed feature that takes no input feature and is configured only by a dimension
 * and a frame rate. The nested Descriptor reads these from an XML element and creates the native
 * object, whose returned handle goes to the Feature base. It then sets the optional name,
 * registers the object only when instantiate is true, and builds child nodes either way.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native feature IOFeatureVector.
 */
public class FeatFeatureVector extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    public Object buildObject(boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      // When the attributes are absent, the feature has 12 dimensions at 100.0 frames per second.
      double frameRate = getDoubleAttribute("frameRate", 100.0);
      int dimN = getIntAttribute("dimN", 12);

      FeatFeatureVector feature = new FeatFeatureVector(dimN, frameRate);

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
      return FeatFeatureVector.class;
    }

  }

  public FeatFeatureVector(int dimN, double frameRate) {
    super(FeatFeatureVector_(dimN, frameRate));
  }

  protected FeatFeatureVector(long jptr) {
    super(jptr);
  }

  private static native long FeatFeatureVector_(int dimN, double frameRate);

  @Override
  public native float getFramesPerSecond();

}
