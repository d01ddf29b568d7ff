/*
 * Wraps a native stream handle as an IInputStream; Java code gets instances only from the two
 * static native construct factories, since the constructor is protected.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IInputStream;

public class EncryptedFileInputStream extends IInputStream {
  protected EncryptedFileInputStream(long nativeHandle) {
    super(nativeHandle);
  }
  public static native EncryptedFileInputStream construct(FileInputStream inputStream);
  public static native EncryptedFileInputStream construct(String filename, 	String passPhrase, String salt);
}
