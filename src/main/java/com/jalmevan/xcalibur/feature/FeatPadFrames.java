package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Wrap for the native class IOPadFrames.
 */
public class FeatPadFrames extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    private static final long serialVersionUID = 1L;

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * Reads a vector written on one line as "[ v1 v2 ... ]" from a ".txt" file; other extensions
     * throw an IOException.
     */
    static VectorFloat loadVector(String fname) throws IOException {

      VectorFloat vec = new VectorFloat();

      if (fname.endsWith(".txt")) {
        String line;
        String[] tok;
        int i, j;
        try (BufferedReader in = new BufferedReader(new FileReader(fname))) {
          // Only the first line counts; an empty file gives null and fails on split.
          line = in.readLine();
          tok = line.split("\\s+");
          // Both brackets must be whitespace-separated tokens, or the line is rejected as
          // malformed.
          if (!tok[0].equals("[") || !tok[tok.length - 1].equals("]")) {
            throw new IOException("Malformed vector string: " + line);
          }
          // The length is the token count minus the two brackets; "[ 0 1 2 ]" gives three values.
          vec.resize(tok.length - 2);
          for (i = 1; i < tok.length - 1; i++) {
            j = i - 1;
            // A token that is not a number throws NumberFormatException.
            vec.set(j, Float.valueOf(tok[i]));
          }
        }
      }
      else {
        throw new IOException("Unknown extension to vector file " + fname);
      }

      return vec;
    }

    /**
     * Mean and stdev files are optional; when one is absent an empty vector is passed in its
     * place.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      String featureName = getAttribute("name", false);
      String meanFileName = getAttribute("mean");
      String stdevFileName = getAttribute("stdev");
      // leftPadN and rightPadN are read with no default, unlike the other attributes here.
      int padLeftN = getIntAttribute("leftPadN");
      int padRightN = getIntAttribute("rightPadN");

      VectorFloat mean;
      VectorFloat stdev;

      if (meanFileName != null) {
        // The reference is resolved to a file name before loading.
        mean = loadVector(href2fileName(meanFileName));
      }
      else {
        mean = new VectorFloat();
      }

      if (stdevFileName != null) {
        stdev = loadVector(href2fileName(stdevFileName));
      }
      else {
        stdev = new VectorFloat();
      }

      // The two pads and both vectors are passed to the native constructor, with the left pad
      // first.
      FeatPadFrames feature = new FeatPadFrames(input, mean, stdev, padLeftN, padRightN);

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
      return FeatPadFrames.class;
    }

  }

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatPadFrames(long jptr) {
    super(jptr);
  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatPadFrames(Feature input, VectorFloat mean, VectorFloat stdev, int leftPadN, int rightPadN) {
    super(FeatPadFrames_(input, mean, stdev, leftPadN, rightPadN));
  }

  /**
   * Facade for the native constructor.
   */
  public static native long FeatPadFrames_(Feature input, VectorFloat mean, VectorFloat stdev, int leftPadN, int rightPadN);

  /**
   * Native getter for means property.
   */
  public native VectorFloat getMeanVector();

  /**
   * Native getter for pad property.
   */
  public native int getPadLeftN();

  /**
   * Native getter for pad property.
   */
  public native int getPadRightN();

  /**
   * Native getter for standard deviation property.
   */
  public native VectorFloat getStDevVector();

}
