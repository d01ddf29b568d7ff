package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native class IOFFt.
 */
public class FeatFft extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * The fftN attribute defaults to 256 when absent.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      int fftN = getIntAttribute("fftN", 256);

      // The input feature is handed straight to the native constructor, which wraps it.
      FeatFft feature = new FeatFft(input, fftN);

      if (featureName != null) {
        feature.setName(featureName);
      }

      // The object is registered with the descriptor only when instantiate is true.
      if (instantiate) {
        setObject(feature);
      }

      buildNodes(feature, instantiate);

      return feature;

    }

    @Override
    public final Class getType() {
      return FeatFft.class;
    }

  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatFft(Feature input, int fftN) {
    // The native factory runs first and its returned handle goes to the superclass.
    super(FeatFft_(input, fftN));
  }

  /**
   * Facade for the native constructor.
   */
  private static native long FeatFft_(Feature input, int fftN);

  @Override
  public native int getDimN();

  @Override
  public native float getFramesPerSecond();

  @Override
  public native Feature[] getSourceFeatures();

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatFft(long jptr) {
    super(jptr);
  }

}
