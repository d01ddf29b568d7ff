package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A version of engine or server code, as "major.minor.patch.build".
 */
public class CodeVersion extends RefObject {
  protected CodeVersion(long nativeHandle) {
    super(nativeHandle);
  }
  /**
   * The version of the engine library this code runs against.
   */
  public static native CodeVersion getCodeVersion();
  public native String toString();
}
