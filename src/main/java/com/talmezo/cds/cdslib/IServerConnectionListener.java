package com.talmezo.cds.cdslib;

/**
 * Events of a ServerConnection, registered with ServerConnection.addListener.
 */
public interface IServerConnectionListener {
  /**
   * A new access token was obtained; source.getAccessTokenAsString() gives it.
   */
  void accessTokenRefreshed(IServerConnection source);
  /**
   * A request to the CDS server failed: no server at the address, refused credentials or client,
   * or no token issuer (UAA).
   */
  void connectionFailed(IServerConnection source, String reason);
}
