package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The CDS user manager reached through a server connection: user accounts and their passwords.
 */
public class UserManagerService extends RefObject {
  public static native long UserManagerService_(IServerConnection serverConnection);
  protected UserManagerService(long nativeHandle) {
    super(nativeHandle);
  }
  public UserManagerService(IServerConnection serverConnection) {
    super(UserManagerService_(serverConnection));
  }
  /**
   * The account of login as seen from home; null if there is none.
   */
  public native UserAccount getUserAccountFor(ObjectId home, String login);
  public native ObjectId retrieveDefaultUserManager();
  /**
   * Whether password is one of the account's last depth passwords, the current one included.
   */
  public native boolean isPasswordUsed(ObjectId account, String password, int depth);
  /**
   * Writes the account's changes, such as its preferences or password expiration, under home.
   */
  public native void saveUserAccount(ObjectId home, UserAccount account);
  /**
   * Takes the account's ObjectId, as UserAccount.getObjectId returns it, not a login.
   */
  public native void resetPassword(ObjectId account, String password);
}
