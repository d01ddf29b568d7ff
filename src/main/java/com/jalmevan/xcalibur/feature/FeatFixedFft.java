package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native class IOFFt.
 */
public class FeatFixedFft extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * Built the same way as the plain FFT descriptor, with fftN defaulting to 256.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      int fftN = getIntAttribute("fftN", 256);

      // Apart from the native factory it uses, this matches FeatFft.
      FeatFixedFft feature = new FeatFixedFft(input, fftN);

      if (featureName != null) {
        feature.setName(featureName);
      }

      // The object is kept on the descriptor only when instantiate is true.
      if (instantiate) {
        setObject(feature);
      }

      buildNodes(feature, instantiate);

      return feature;

    }

    @Override
    public final Class getType() {
      return FeatFixedFft.class;
    }

  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatFixedFft(Feature input, int fftN) {
    // The handle from the native factory goes to the superclass.
    super(FeatFixedFft_(input, fftN));
  }

  /**
   * Facade for the native constructor.
   */
  private static native long FeatFixedFft_(Feature input, int fftN);

  @Override
  public native int getDimN();

  @Override
  public native float getFramesPerSecond();

  @Override
  public native Feature[] getSourceFeatures();

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatFixedFft(long jptr) {
    super(jptr);
  }

}
