package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native class FeatMel.
 */
public class FeatMel extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * Defaults are 30 filters, fmax 4000.0, winFmin 0.0, and winFmax equal to fmax.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      int dimN = getIntAttribute("dimN", 30);
      // The attribute name is lowercase "fmax", while the window attributes use camel case.
      double fMax = getDoubleAttribute("fmax", 4000.0);
      // winFmax falls back to the value of fmax that was read, not to the literal 4000.0.
      double winFmax = getDoubleAttribute("winFmax", fMax);
      double winFmin = getDoubleAttribute("winFmin", 0.0);

      // The constructor parameter order is fMax, winFmin, winFmax, which differs from the order
      // the attributes are read.
      FeatMel feature = new FeatMel(input, dimN, fMax, winFmin, winFmax);

      if (featureName != null) {
        feature.setName(featureName);
      }

      // The object is stored on the descriptor only when instantiate is true.
      if (instantiate) {
        setObject(feature);
      }

      buildNodes(feature, instantiate);

      return feature;

    }

    @Override
    public final Class getType() {
      return FeatMel.class;
    }

  }

  /**
   * Creates the native feature on top of the given input.
   *
   * @param input   the input
   * @param dimN    number of mel filters
   * @param fMax    max of the normalized frequency
   */
  public FeatMel(Feature input, int dimN, double fMax) {
    // This form leaves the window range to the native default.
    super(FeatMel_(input, dimN, fMax));
  }

  /**
   * Creates the native feature on top of the given input.
   *
   * @param input   the input
   * @param dimN    number of mel filters
   * @param fMax    max of the normalized frequency
   * @param winFmin min of the window normalized frequency
   * @param winFmax max of the window normalized frequency
   */
  public FeatMel(Feature input, int dimN, double fMax, double winFmin, double winFmax) {
    super(FeatMel_(input, dimN, fMax, winFmin, winFmax));
  }

  /**
   * Facade for the native constructor.
   */
  protected static native long FeatMel_(Feature input, int dimN, double fMax);

  /**
   * Facade for the native constructor.
   */
  protected static native long FeatMel_(Feature input, int dimN, double fMax, double winFmin, double winFmax);

  @Override
  public native int getDimN();

  @Override
  public native float getFramesPerSecond();

  @Override
  public native Feature[] getSourceFeatures();

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatMel(long jptr) {
    super(jptr);
  }

}
