package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The CDS author set reached through a server connection: author profiles, their content and
 * their settings.
 */
public class AuthorSet extends RefObject {
  public static native long AuthorSet_(IServerConnection serverConnection);
  protected AuthorSet(long nativeHandle) {
    super(nativeHandle);
  }
  public AuthorSet(IServerConnection serverConnection) {
    super(AuthorSet_(serverConnection));
  }
  /**
   * The profile with the given id; null if there is none.
   */
  public native AuthorProfile getAuthorProfile(ObjectId authorId);
  /**
   * Stores profile under location; a new profile gets its ObjectId from this call.
   */
  public native void saveAuthorProfile(ObjectId location, AuthorProfile profile);
  /**
   * The profile with the given external id at location; null if there is none.
   */
  public native AuthorProfile getAuthorProfileForExternalId(ObjectId location, String externalId);
  /**
   * A JSON object keyed by object id, one entry per listed object with its content.
   */
  public native String listContentJson(ObjectId objectId, int depth, String fields);
  /**
   * The settings of the object and of the levels above it, nearest level first.
   */
  public native CdsProperty[] getMergedAuthorSettings(ObjectId objectId);
  /**
   * Static, so it needs no author set; it joins the four parts into one client info string.
   */
  public static native String createClientInfo(String version, String application, String platform, String details);
}
