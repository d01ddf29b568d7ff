package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A keyed block cipher of the engine's encrypted streams, set up by EncryptionUtility.
 */
public class BlockCipherDecryptionEngine extends RefObject {
  protected BlockCipherDecryptionEngine(long nativeHandle) {
    super(nativeHandle);
  }
}
