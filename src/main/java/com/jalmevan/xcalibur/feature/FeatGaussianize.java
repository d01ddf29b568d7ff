/*
 * Wraps a native feature that combines a primary and a secondary input with a window length, a
 * look-ahead and a filter threshold. The Descriptor reads these settings from XML and builds the
 * native object through the static factory, whose returned handle goes to the Feature base. It
 * then names the feature, registers it only when instantiate is true, and builds child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native feature IOGaussianize.
 */
public class FeatGaussianize extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    public Object buildObject(Feature input, Feature secondary, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      int windowN = getIntAttribute("windowN", 300);
      // The look-ahead defaults to half the window by integer division: the default windowN of 300
      // gives 150, and an odd windowN such as 301 also gives 150.
      int lookAheadN = getIntAttribute("lookAheadN", windowN / 2);
      float filterThresh = getFloatAttribute("filterThresh", 0.0f);

      // The constructor takes filterThresh before windowN and lookAheadN, which is a different
      // order from the one in which they are read.
      FeatGaussianize feature = new FeatGaussianize(input, secondary, filterThresh, windowN, lookAheadN);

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
      return FeatGaussianize.class;
    }

  }

  protected FeatGaussianize(long jptr) {
    super(jptr);
  }

  public FeatGaussianize(Feature input, Feature secondary, float filterThresh, int windowN, int lookAheadN) {
    super(FeatGaussianize_(input, secondary, filterThresh, windowN, lookAheadN));
  }

  private static native long FeatGaussianize_(Feature input, Feature secondary, float filterThresh, int windowN, int lookAheadN);

  @Override
  public native float getFramesPerSecond();

}
