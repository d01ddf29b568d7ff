package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Builds server connections for the mobile SDK; location, when not empty, becomes the connection's
 * global CDS home.
 */
public class ServerConnectionFactory extends RefObject {
  protected ServerConnectionFactory(long nativeHandle) {
    super(nativeHandle);
  }
  /**
   * No OAuth client and no tokens; the eight-argument overload below takes those.
   */
  public static native IServerConnection constructServerConnection(String server, String login, String password, String location);
  /**
   * Also takes the OAuth client and the tokens, empty when not known.
   */
  public static native IServerConnection constructServerConnection(String server, String login, String password, String location, String clientId, String clientSecret, String accessToken, String refreshToken);
}
