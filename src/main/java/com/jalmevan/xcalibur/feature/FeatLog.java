package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native class FeatLog.
 */
public class FeatLog extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    private static final long serialVersionUID = -5168447974561536822L;

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * A dimN of zero or less, including the default of -1, selects the constructor that takes no
     * dimension.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      int dimN = getIntAttribute("dimN", -1);

      FeatLog feature;
      // Only a positive dimN is forwarded to the native side.
      if (dimN > 0) {
        feature = new FeatLog(input, dimN);
      }
      else {
        feature = new FeatLog(input);
      }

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
    public final Class<?> getType() {
      return FeatLog.class;
    }

  }

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatLog(long jptr) {
    super(jptr);
  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatLog(Feature input) {
    super(FeatLog_(input));
  }

  /**
   * Creates the native feature on top of the given input, with the given dimension.
   */
  public FeatLog(Feature input, int dimN) {
    super(FeatLog_(input, dimN));
  }

  /**
   * Facade for the native constructor.
   */
  protected static native long FeatLog_(Feature input);

  /**
   * Facade for the native constructor, 2nd var.
   */
  protected static native long FeatLog_(Feature input, int dimN);

}
