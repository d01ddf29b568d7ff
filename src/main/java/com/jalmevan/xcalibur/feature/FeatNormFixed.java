package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Wrap for the native class IONormFixed.
 */
public class FeatNormFixed extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    private static final long serialVersionUID = 1L;

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * The means attribute is required and must name a ".txt" file; any other extension throws an
     * IOException.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      String meansFileName = getAttribute("means", true);

      VectorFloat means = new VectorFloat();

      // Only the text format "[ v1 v2 ... ]" is supported.
      if (meansFileName.endsWith(".txt")) {
        String line;
        String[] tok;
        int i, j;
        try (BufferedReader in = new BufferedReader(new FileReader(href2fileName(meansFileName)))) {
          // Only the first line is read; a file with no lines gives a null line and fails on
          // split.
          line = in.readLine();
          // Splitting on whitespace needs "[" and "]" to be separate tokens, so "[ 1.5 2 ]" gives
          // four tokens and a vector of two.
          tok = line.split("\\s+");
          // A first line without bracket tokens at both ends is rejected.
          if (!tok[0].equals("[") || !tok[tok.length - 1].equals("]")) {
            throw new IOException("Malformed vector string: " + line);
          }
          // The vector length excludes the two bracket tokens.
          means.resize(tok.length - 2);
          for (i = 1; i < tok.length - 1; i++) {
            j = i - 1;
            // Token i is stored at index i-1; a token that is not a number throws
            // NumberFormatException.
            means.set(j, Float.valueOf(tok[i]));
          }
        }
      }
      else {
        throw new IOException("Unknown extension to " + meansFileName);
      }

      // The native feature is built only after the means have been read completely.
      FeatNormFixed feature = new FeatNormFixed(input, means);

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
    public final Class<?> getType() {
      return FeatNormFixed.class;
    }

  }

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatNormFixed(long jptr) {
    super(jptr);
  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatNormFixed(Feature input, VectorFloat means) {
    super(FeatNormFixed_(input, means));
  }

  /**
   * Facade for the native constructor.
   */
  public static native long FeatNormFixed_(Feature input, VectorFloat means);

  /**
   * Native getter for means property.
   */
  public native VectorFloat getMean();

  /**
   * Native "setter" for means property.
   */
  public native void setMean(VectorFloat means);

}
