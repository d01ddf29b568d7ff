/*
 * Adds public constructors and listener support to IServerConnection. Each constructor builds a
 * native object through the static native ServerConnection_, fills unused string arguments with
 * empty strings, and passes the returned handle to the superclass. Listeners live in a
 * JavaEventBridge created on the first addListener call. One adapter wrapping that bridge is
 * registered natively at that point, and later listeners only join the bridge. Many inherited
 * natives are redeclared here, so calls on this class bind to its own native methods.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class ServerConnection extends IServerConnection {
  /**
   * Holds the one adapter passed to addListener_, which keeps it reachable from this connection.
   */
  private IServerConnectionListenerJavaAdapter eventAdapter_ = null;
  /**
   * Null until the first addListener call; once it is non-null, the adapter has already been
   * registered natively.
   */
  private JavaEventBridge eventBridge_ = null;
  protected ServerConnection(long nativeHandle) {
    super(nativeHandle);
  }
  public ServerConnection(String baseEndpoint, String account, String userName, 	String password) {
    // The four dialogResponse arguments, the client id and secret, and the proxy server and user
    // name are all passed as empty strings.
    super(ServerConnection_(baseEndpoint, account, userName, password, "", "", "", "", "", "", "", ""));
  }
  public ServerConnection(String baseEndpoint, String account, String userName, 	String password, String clientId, String clientSecret) {
    // Forwards clientId and clientSecret as well, while the proxy arguments stay empty.
    super(ServerConnection_(baseEndpoint, account, userName, password, "", "", "", "", clientId, clientSecret, "", ""));
  }
  public ServerConnection(String baseEndpoint, String account, String userName, 	String password, String clientId, String clientSecret, String proxyServer, String proxyUserName) {
    // The dialog responses are empty in every public constructor; only this one sets the proxy
    // server and user name.
    super(ServerConnection_(baseEndpoint, account, userName, password, "", "", "", "", clientId, clientSecret, proxyServer, proxyUserName));
  }
  /**
   * The argument order is endpoint, account, user, password, four dialog responses, client id,
   * client secret, proxy server, proxy user name.
   */
  private static native long ServerConnection_(String baseEndpoint, String account, String userName, 	String password, String dialogResponseOnFail, String dialogResponseOnOK, String dialogResponseOnRetry, String dialogResponseOnIgnore, String clientId, String clientSecret, String proxyServer, String proxyUserName);
  private native void addListener_(RefObject eventListener);
  private native void removeListener_(RefObject eventListener);
  /**
   * Synchronized so that two concurrent first calls cannot each create a bridge and register two
   * adapters natively.
   */
  public synchronized void addListener(IServerConnectionListener eventListener) {
      if (this.eventBridge_ == null) {
          this.eventBridge_ = new JavaEventBridge();
          addListener_(this.eventAdapter_ = new IServerConnectionListenerJavaAdapter(this.eventBridge_));
      }
      this.eventBridge_.addListener(eventListener);
  }
  /**
   * Redeclared natives override the inherited ones, so calls through a ServerConnection resolve to
   * this class's native methods.
   */
  public native void checkAndUpdateAccessToken();
  @Override protected void finalize() throws Throwable {
      // Skipped when addListener was never called; only the bridge's Java listeners are cleared
      // here.
      if (this.eventBridge_ != null) {
          this.eventBridge_.removeAllListeners();
      }
      super.finalize();
  }
  public native String getAccessTokenAsString();
  public native String getAccount();
  public native String getAudioArchiveEndpoint();
  public native String getAuthorSetEndpoint();
  public native String getBaseEndpoint();
  public native String getClientId();
  public native String getClientSecret();
  public native String getInteractiveDictationEndpoint();
  public native String getJobControlEndpoint();
  public native String getLiveJobControlEndpoint();
  public native String getMediaEndpoint();
  public native String getPassword();
  public native CodeVersion getProxyCodeVersion();
  public native String getRefreshTokenAsString();
  public native String getRemoteRecognizerServiceEndpoint();
  public native CodeVersion getServerCodeVersion(String serverUrl);
  public native String getSystemInfoEndpoint();
  public native String getUserManagerEndpoint();
  public native String getUserName();
  public native boolean isUaaAvailable();
  public synchronized void removeListener(IServerConnectionListener eventListener) {
      // With no bridge, no listener was ever added, so there is nothing to remove. The native
      // adapter stays registered even after the bridge becomes empty.
      if (this.eventBridge_ == null) {
          return;
      }
      this.eventBridge_.removeListener(eventListener);
  }
  public native void setAccessToken(String accessToken);
  public native void setAccount(String account);
  public native void setBaseEndpoint(String baseEndpoint);
  public native void setClientId(String clientId);
  public native void setClientSecret(String clientSecret);
  public native void setPassword(String password);
  public native void setRefreshToken(String refreshToken);
  public native void setUserName(String userName);
  public native void triggerTokenRefresh();
}
