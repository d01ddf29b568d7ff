package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A keyed block cipher of the engine's encrypted streams, set up by EncryptionUtility.
 */
public class BlockCipherEncryptionEngine extends RefObject {
  protected BlockCipherEncryptionEngine(long nativeHandle) {
    super(nativeHandle);
  }
}
