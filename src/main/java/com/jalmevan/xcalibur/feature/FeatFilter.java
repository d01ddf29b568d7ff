package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * This class applies a FIR filter to its input.
 */
public class FeatFilter extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * The filter attribute is required; offset defaults to 0 and padZero defaults to true.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      // The true argument marks the filter coefficients as mandatory, unlike the optional name.
      float[] filter = getFloatArrayAttribute("filter", true);
      int offset = getIntAttribute("offset", 0);
      boolean padZero = getBooleanAttribute("padZero", true);

      // The coefficients array, offset and padding flag are passed unchanged to the native
      // constructor.
      FeatFilter feature = new FeatFilter(input, filter, offset, padZero);

      if (featureName != null) {
        feature.setName(featureName);
      }

      // The feature is stored on the descriptor only when instantiate is true.
      if (instantiate) {
        setObject(feature);
      }

      buildNodes(feature, instantiate);

      return feature;

    }

    @Override
    public final Class getType() {
      return FeatFilter.class;
    }

  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatFilter(Feature input, float[] filter, int offset, boolean padZero) {
    // The native object is created before the superclass constructor runs, and its handle is what
    // the superclass keeps.
    super(FeatFilter_(input, filter, offset, padZero));
  }

  /**
   * Facade for the native constructor.
   */
  public static native long FeatFilter_(Feature input, float[] filter, int offset, boolean padZero);

  @Override
  public native int getDimN();

  @Override
  public native float getFramesPerSecond();

  @Override
  public native Feature[] getSourceFeatures();

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatFilter(long jptr) {
    super(jptr);
  }

}
