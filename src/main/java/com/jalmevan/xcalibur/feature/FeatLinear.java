package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 *  X = B * X
 */
public class FeatLinear extends Feature {

  /**
   * This class is an XML descriptor for the feature.
   */
  public static class Descriptor extends Feature.Descriptor {

    private static final long serialVersionUID = 1L;

    public Descriptor(String elementType, Attributes attributes, Node parent, Document document) {
      super(elementType, attributes, parent, document);
    }

    /**
     * Uses the matrix B passed in by the caller; dimN defaults to 39.
     */
    public Object buildObject(Feature input, MatrixFloat B, boolean instantiate) throws Throwable {

      int dimN = getIntAttribute("dimN", 39);
      // The one-argument getAttribute is used here, unlike the name lookups in the other
      // descriptors.
      String featureName = getAttribute("name");

      FeatLinear feature = new FeatLinear(input, B, dimN);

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
     * Without a matrix argument, a non-empty matrix attribute means the matrix is loaded from a
     * file; otherwise the input-and-dimension constructor is used.
     */
    public Object buildObject(Feature input, boolean instantiate) throws Throwable {

      int dimN = getIntAttribute("dimN", 39);
      String featureName = getAttribute("name");
      String matrixName = getAttribute("matrix");

      FeatLinear feature;

      // A null or empty matrix attribute both lead to the constructor that takes no matrix.
      if ((matrixName != null) && (!matrixName.isEmpty())) {
        Log.getInfo().write("<FeatLinear name=\"" + featureName + "\" matrix=\"" + matrixName + "\"/>\n");
        // The matrix reference is turned into a file name before it reaches the native side.
        String matrixFile = href2fileName(matrixName);
        feature = new FeatLinear(input, matrixFile, dimN);
      }
      else {
        // No matrix is given here, so the native default decides the initial transform.
        feature = new FeatLinear(input, dimN);
      }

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
      return FeatLinear.class;
    }

  }

  /**
   * The protected form of the constructor, to be called by the native library when an existing object is passed to Java.
   */
  protected FeatLinear(long jptr) {
    super(jptr);
  }

  /**
   * Creates the native feature on top of the given input.
   */
  public FeatLinear(Feature input, int dimN) {
    // Creates the native feature from the input and dimN only.
    super(FeatLinear_(input, dimN));
  }

  /**
   * Constructor from a matrix
   */
  public FeatLinear(Feature input, MatrixFloat B, int dimN) {
    // Hands matrix B to the native constructor.
    super(FeatLinear_(input, B, dimN));
  }

  /**
   * Constructor from filebase
   */
  public FeatLinear(Feature input, String filebase, int dimN) {
    // The native side loads the matrix from the given file base.
    super(FeatLinear_(input, filebase, dimN));
  }

  /**
   * Facade for the native constructor.
   */
  private static native long FeatLinear_(Feature input, int dimN);

  /**
   * Facade for the native constructor from a matrix.
   */
  private static native long FeatLinear_(Feature input, MatrixFloat B, int dimN);

  /**
   * Facade for the native constructor from a filename.
   */
  private static native long FeatLinear_(Feature input, String filebase, int dimN);

  /**
   * Native getter for DimN property.
   */
  @Override
  public native int getDimN();

  /**
   * Native getter for FramesPerSec property.
   */
  @Override
  public native float getFramesPerSecond();

  /**
   * Native getter for source features property.
   */
  @Override
  public native Feature[] getSourceFeatures();

  /**
   * Sets the update B to the identity matrix. Facade for the native method.
   */
  public native void setIdentityMatrix();

  /**
   * Replaces the transform matrix of the native feature.
   */
  public native void setMatrix(MatrixFloat B);

}
