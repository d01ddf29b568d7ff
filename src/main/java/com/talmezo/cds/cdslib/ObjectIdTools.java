package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Conversions between ObjectIds and their text form.
 */
public class ObjectIdTools extends RefObject {
  protected ObjectIdTools(long nativeHandle) {
    super(nativeHandle);
  }
  /**
   * Inverse of toString: turns the text form back into an ObjectId.
   */
  public static native ObjectId construct(String objectId);
  /**
   * The text form of objectId; null for a null id.
   */
  public static native String toString(ObjectId objectId);
}
