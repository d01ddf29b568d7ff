package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * An author's profile in an author set; a new profile gets its ObjectId when it is saved.
 */
public class AuthorProfile extends RefObject {
  public static native long AuthorProfile_();
  protected AuthorProfile(long nativeHandle) {
    super(nativeHandle);
  }
  /**
   * Creates an unsaved profile; getObjectId stays null until AuthorSet.saveAuthorProfile stores
   * it.
   */
  public AuthorProfile() {
    super(AuthorProfile_());
  }
  public native String getExternalId();
  public native void setExternalId(String externalId);
  /**
   * The profile's id; null while a new profile is not saved.
   */
  public native ObjectId getObjectId();
}
