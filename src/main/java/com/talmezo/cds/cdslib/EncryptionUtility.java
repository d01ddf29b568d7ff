/*
 * Static entry points into native encryption and decoding routines for streams, files and strings.
 * Each public method that takes an EncryptionType or EncodingType enum unwraps it with intValue()
 * and forwards to a private native overload of the same name, so the native side receives only
 * integers. With a private constructor and only static members, the class is used without
 * instances.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.IOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;

@Pinvoke(isStatic=true)
public final class EncryptionUtility extends RefObject {
  /**
   * Maps each cipher to the int code sent to native code: DES3 sends 0 and AES sends 1. The
   * explicit values are sent, not ordinal(), so the constants can be reordered, but changing a
   * number changes what native code receives.
   */
  public enum EncryptionType
  {
      DES3(0),
      AES (1);
      private final int value_;
      EncryptionType(int v) {
          this.value_ = v;
      }
      public int intValue() {
          return value_;
      }
  }
  /**
   * Uses the same scheme for text encoding: NONE sends 0 and BASE64 sends 1 to the native
   * overloads.
   */
  public enum EncodingType
  {
      NONE(0),
      BASE64 (1);
      private final int value_;
      EncodingType(int v) {
          this.value_ = v;
      }
      public int intValue() {
          return value_;
      }
  }
  private EncryptionUtility(long nativeHandle) {
    super(nativeHandle);
  }
  private static native IInputStream decrypt(IInputStream input, String passPhrase, String salt, 	int encoding);
  /**
   * Example: EncodingType.BASE64 reaches the native decrypt as encoding 1. A null enum throws
   * NullPointerException at intValue(), before any native call is made.
   */
  public static IInputStream decrypt(IInputStream input, String passPhrase, String salt, 	EncodingType encoding) {
      return decrypt(input, passPhrase, salt, encoding.intValue());
  }
  /**
   * Unlike the input-stream overload, this one takes no pass phrase, salt or encoding, and it is
   * native directly with no enum wrapper.
   */
  public static native IOutputStream decrypt(IOutputStream output);
  public static native boolean decryptFile(String encryptedFile, String decryptedFile);
  public static native String decryptString(String stringToDecrypt);
  private static native IInputStream encrypt(IInputStream input, 	int encryption);
  public static IInputStream encrypt(IInputStream input, 	EncryptionType encryption) {
      return encrypt(input, encryption.intValue());
  }
  private static native IOutputStream encrypt(IOutputStream output, String passPhrase, String salt, 	int encoding, int encryption);
  /**
   * Both enums are unwrapped in parameter order, encoding first and then encryption, which matches
   * the private native signature.
   */
  public static IOutputStream encrypt(IOutputStream output, String passPhrase, String salt, 	EncodingType encoding, EncryptionType encryption) {
      return encrypt(output, passPhrase, salt, encoding.intValue(), encryption.intValue());
  }
  private static native boolean encryptFile(String decryptedFile, String encryptedFile, 	int encryption);
  public static boolean encryptFile(String decryptedFile, String encryptedFile, 	EncryptionType encryption) {
      return encryptFile(decryptedFile, encryptedFile, encryption.intValue());
  }
  public static native String encryptString(String stringToEncrypt);
  private static native boolean feedToDecryptingStream(IInputStream input, IOutputStream output, String passPhrase, String salt, 	int encoding);
  /**
   * Takes both an input and an output stream and reports a boolean, whereas decrypt and encrypt
   * return a new stream.
   */
  public static boolean feedToDecryptingStream(IInputStream input, IOutputStream output, String passPhrase, String salt, 	EncodingType encoding) {
      return feedToDecryptingStream(input, output, passPhrase, salt, encoding.intValue());
  }
  private static native boolean feedToEncryptingStream(IInputStream input, IOutputStream output, String passPhrase, String salt, 	int encoding, int encryption);
  public static boolean feedToEncryptingStream(IInputStream input, IOutputStream output, String passPhrase, String salt, 	EncodingType encoding, EncryptionType encryption) {
      return feedToEncryptingStream(input, output, passPhrase, salt, encoding.intValue(), encryption.intValue());
  }
  private static native BlockCipherDecryptionEngine setupDecryptionEngine(EncryptedInputStream encryptedIn, String passPhrase, String salt, 	int encoding, int encryption);
  /**
   * The decryption engine is set up against an existing EncryptedInputStream, while
   * setupEncryptionEngine below takes no stream at all.
   */
  public static BlockCipherDecryptionEngine setupDecryptionEngine(EncryptedInputStream encryptedIn, String passPhrase, String salt, 	EncodingType encoding, EncryptionType encryption) {
      return setupDecryptionEngine(encryptedIn, passPhrase, salt, encoding.intValue(), encryption.intValue());
  }
  private static native BlockCipherEncryptionEngine setupEncryptionEngine(String passPhrase, String salt, 	int encoding, int encryption);
  public static BlockCipherEncryptionEngine setupEncryptionEngine(String passPhrase, String salt, 	EncodingType encoding, EncryptionType encryption) {
      return setupEncryptionEngine(passPhrase, salt, encoding.intValue(), encryption.intValue());
  }
}
