package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Identifier of a CDS object (home, account, author, ...); toString gives its text form.
 */
public class ObjectId extends RefObject {
  /**
   * Wraps an existing native handle, e.g. one returned by ObjectIdTools.construct.
   */
  protected ObjectId(long nativeHandle) {
    super(nativeHandle);
  }
  public native String toString();
}
