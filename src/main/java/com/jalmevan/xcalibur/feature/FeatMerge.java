package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native class IOMerge. Merges multiple features into one.
 */
public class FeatMerge extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * Takes an array of inputs; when no cut attribute is present, the constructor without cuts is
     * used.
     */
    public Object buildObject(Feature[] input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      int[] cut = getIntArrayAttribute("cut");

      FeatMerge feature;

      // A null cut means the attribute was absent, so the form without cuts is chosen.
      if (cut == null) {
        feature = new FeatMerge(input);
      }
      else {
        // The cut array is passed unchanged to the native constructor.
        feature = new FeatMerge(input, cut);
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
    public final Class getType() {
      return FeatMerge.class;
    }

  }

  /**
   * Creates the native feature on top of the given inputs.
   */
  public FeatMerge(Feature[] input) {
    // All the inputs go to the native factory as a single array.
    super(FeatMerge_(input));
  }


  /**
   * Creates the native feature on top of the given inputs, with the given cuts.
   */
  public FeatMerge(Feature[] input, int[] cut) {
    super(FeatMerge_(input, cut));
  }

  /**
   * Facade for the native constructor.
   */
  protected static native long FeatMerge_(Feature[] input);

  /**
   * Facade for the native constructor.
   */
  protected static native long FeatMerge_(Feature[] input, int[] cut);

  @Override
  public native int getDimN();

  @Override
  public native float getFramesPerSecond();

  @Override
  public native Feature[] getSourceFeatures();

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatMerge(long jptr) {
    super(jptr);
  }

}
