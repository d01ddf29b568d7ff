package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A user's account as the user manager keeps it: enabled flag and preferences. Changes are kept
 * by UserManagerService.saveUserAccount.
 */
public class UserAccount extends RefObject {
  protected UserAccount(long nativeHandle) {
    super(nativeHandle);
  }
  /**
   * Only a getter is shown here; this class has no setter for the flag.
   */
  public native boolean getEnabled();
  /**
   * The account's preferences; null when the account has none.
   */
  public native CdsProperty[] getPreferences();
  public native void setPreferences(CdsProperty[] preferences);
  /**
   * This is the id that UserManagerService takes as its account argument.
   */
  public native ObjectId getObjectId();
  /**
   * Lets the password expire the given number of days from now.
   */
  public native void setPasswordExpiration(int days);
}
