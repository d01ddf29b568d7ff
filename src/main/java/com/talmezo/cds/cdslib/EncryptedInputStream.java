/*
 * Wraps a native stream handle as an IInputStream built over another stream, and exposes its
 * native decryption engine.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.base.IInputStream;

public class EncryptedInputStream extends IInputStream {
  protected EncryptedInputStream(long nativeHandle) {
    super(nativeHandle);
  }
  public static native EncryptedInputStream construct(IInputStream inputStream);
  public native BlockCipherDecryptionEngine getDecryptionEngine();
}
