/*
 * Wraps a native feature built on one input, either with the native defaults or with an
 * IvecConfig, a look-ahead and left and right padding. The two Descriptor buildObject overloads
 * mirror the two public constructors. Each reads its attributes, builds the native object, sets
 * the optional name, registers the object only when instantiate is true, and builds child nodes.
 * fillInIvector and getIvectorSize are native calls on the built object.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.modeler.IvecConfig;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Wrap for the native i-vector feature, which computes an i-vector over the input and attaches it to each frame.
 */
public class FeatIvector extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * Only the name attribute is read on this path; any lookAheadN, padLeft or padRight attributes
     * are ignored, and those settings are left to the single-argument native factory.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);

      FeatIvector feature = new FeatIvector(input);

      if (featureName != null) {
        feature.setName(featureName);
      }

      if (instantiate) {
        setObject(feature);
      }

      buildNodes(feature, instantiate);

      return feature;

    }

    /**
     * The config is handed unchanged to the native factory, so the caller must supply it; it is
     * not read from XML.
     */
    public Object buildObject(Feature input, IvecConfig config, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      // Without attributes, this form uses a look-ahead of 30000 frames and no padding on either
      // side.
      int lookAheadN = getIntAttribute("lookAheadN", 30000);
      int padLeft = getIntAttribute("padLeft", 0);
      int padRight = getIntAttribute("padRight", 0);

      FeatIvector feature = new FeatIvector(input, config, lookAheadN, padLeft, padRight);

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
      return FeatIvector.class;
    }

  }

  public FeatIvector(Feature input) {
    super(FeatIvector_(input));
  }

  public FeatIvector(Feature input, IvecConfig config, int lookAheadN, int padLeft, int padRight) {
    super(FeatIvector_(input, config, lookAheadN, padLeft, padRight));
  }

  public static native long FeatIvector_(Feature input);

  public static native long FeatIvector_(Feature input, IvecConfig m, int lookAheadN, int padLeft, int padRight);

  public native void fillInIvector(VectorFloat frame);

  @Override
  public native float getFramesPerSecond();

  public native int getIvectorSize();

  /**
   * Wraps an existing native handle without creating a new native object.
   */
  protected FeatIvector(long jptr) {
    super(jptr);
  }

}
