/*
 * Exposes a native connection object's settings as Java accessors for service endpoints,
 * credentials, tokens, proxy settings and home locations. Every member besides the constructor is
 * a native method bound to the handle that RefObject holds. No Java fields are declared, so all of
 * the state sits on the native side.
 */
package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

public class IServerConnection extends RefObject {
  /**
   * Protected, so only subclasses and classes in this package can create instances; the handle
   * goes unchanged to RefObject.
   */
  protected IServerConnection(long nativeHandle) {
    super(nativeHandle);
  }
  public native void checkAndUpdateAccessToken();
  /**
   * Tokens are read back as strings here and in getRefreshTokenAsString, and they are set as
   * strings through setAccessToken and setRefreshToken.
   */
  public native String getAccessTokenAsString();
  public native String getAccount();
  public native String getAudioArchiveEndpoint();
  public native String getAuthorSetEndpoint();
  public native String getBaseEndpoint();
  /**
   * Returns an ObjectId, while the two home setters below take a UNC path string instead.
   */
  public native ObjectId getCdsHome();
  public native boolean getCdsRedirectEnabled();
  public native String getClientId();
  public native String getClientSecret();
  public native String getCloudRegistryServiceEndpoint();
  public native String getCookieForMedWeb();
  public native String getInteractiveDictationEndpoint();
  public native String getJobControlEndpoint();
  public native String getLiveJobControlEndpoint();
  public native String getLoginUrlForMedWeb();
  public native String getMediaEndpoint();
  public native String getPassword();
  public native String getPasswordForMedWeb();
  /**
   * The proxy authentication scheme is a raw int, paired with setProxyAuthScheme; no enum maps its
   * values in this code.
   */
  public native int getProxyAuthScheme();
  public native boolean getProxyAutoDetect();
  public native CodeVersion getProxyCodeVersion();
  public native String getProxyPassword();
  public native int getProxyPort();
  public native String getProxyServer();
  public native String getProxyUserName();
  public native String getRecognizerResourcesEndpoint();
  public native String getRedirectedEndpoint();
  public native String getRefreshTokenAsString();
  public native String getRemoteRecognizerServiceEndpoint();
  /**
   * Unlike the other getters, this one takes the URL of the server to query rather than reading a
   * stored setting.
   */
  public native CodeVersion getServerCodeVersion(String serverUrl);
  public native String getSystemInfoEndpoint();
  public native String getUserManagerEndpoint();
  public native String getUserName();
  public native String getUserNameForMedWeb();
  public native boolean isServerRedirecting();
  public native boolean isUaaAvailable();
  public native void setAccessToken(String accessToken);
  public native void setAccount(String account);
  public native void setBaseEndpoint(String baseEndpoint);
  public native void setCdsRedirectEnabled(boolean cdsRedirectEnabled);
  public native void setClientId(String clientId);
  public native void setClientSecret(String clientSecret);
  public native void setCookieForMedWeb(String cookie);
  /**
   * The global and session home setters take the same UNC path argument and differ only in the
   * native method they reach.
   */
  public native void setGlobalCdsHome(String uncPath);
  public native void setLoginUrlForMedWeb(String loginUrl);
  public native void setPassword(String password);
  public native void setPasswordForMedWeb(String password);
  public native void setProxyAuthScheme(int scheme);
  public native void setProxyAutoDetect(boolean autoDetect);
  public native void setProxyPassword(String password);
  public native void setProxyPort(int proxyPort);
  public native void setProxyServer(String proxyServer);
  public native void setProxyUserName(String userName);
  public native void setRefreshToken(String refreshToken);
  public native void setSessionCdsHome(String uncPath);
  public native void setUserName(String userName);
  public native void setUserNameForMedWeb(String userName);
  public native void triggerTokenRefresh();
}
