/*
 * Static native factories for cloud speech recognition objects: client details, recognizer
 * configurations, engine info, descriptors and registry queries, plus a CA certificate path
 * setting. A configuration can be built from a server connection with a domain and tenant, from an
 * endpoint with tokens, or from DictationEngineInfo arrays. It is then handed to
 * constructCloudRecognizer or constructCloudRecognizer2 to get an IAsyncRecognizer. The registry
 * lookup path, which builds a RegistryQuery and finds engines through a connection, is marked
 * deprecated.
 */
package com.talmezo.cds.cloud;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.interactive.ClientDetails;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration;
import com.talmezo.cds.interactive.DictationEngineInfo;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IRecognizerDescriptor;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.RecognizerDesc;
import com.talmezo.cds.interactive.RegistryQuery;
import com.talmezo.cds.interactive.RegistryQueryResult;
import com.talmezo.cds.interactive.StorageManager;

/**
 * The private constructor and static-only members mean this class is used without instances.
 */
public final class CloudFactory extends RefObject {
  private CloudFactory(long nativeHandle) {
    super(nativeHandle);
  }
  public static native ClientDetails constructClientDetails(String accountname, String accountpassword);
  /**
   * One overload takes only account credentials; this one also takes a client id and secret
   * alongside the ASR service account.
   */
  public static native ClientDetails constructClientDetails(String clientid, String clientsecret, String asrserviceaccount, String asrservicepassword);
  public static native IAsyncRecognizer constructCloudRecognizer(int recognizerAPIversion, CloudRecognizerConfiguration configuration);
  /**
   * Same as constructCloudRecognizer apart from the extra language argument.
   */
  public static native IAsyncRecognizer constructCloudRecognizer2(int recognizerAPIversion, CloudRecognizerConfiguration configuration, String language);
  public static CloudRecognizerConfiguration constructCloudRecognizerConfiguration(IServerConnection cdsConnection, String domain, String tenant) {
    // Convenience overload that passes a null storage manager to the four-argument native version.
    return constructCloudRecognizerConfiguration(cdsConnection, domain, tenant, null);
  }
  public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(IServerConnection cdsConnection, String domain, String tenant, IStorageManager storage);
  /**
   * Builds a configuration straight from an endpoint, an int version and two token strings, with
   * no server connection.
   */
  public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(String endPoint, int version, String token, String bearerToken);
  public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] engineInfo, String subdomain);
  public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] engineInfo, String request, String response);
  /**
   * This overload combines an engine array with request and response strings, a connection and a
   * storage manager.
   */
  public static native CloudRecognizerConfiguration constructCloudRecognizerConfiguration(DictationEngineInfo[] engineInfo, String request, String response, IServerConnection cdsConnection, IStorageManager storage);
  /**
   * Builds one engine entry from a URL and API version; arrays of these feed the engine-array
   * configuration overloads.
   */
  public static native DictationEngineInfo constructDictationEngineInfo(String URL, int APIVersion);
  /**
   * Unlike the cloud builders, this takes the connection, a HybridRecognizerConfiguration and a
   * user manager directly.
   */
  public static native IAsyncRecognizer constructHybridRecognizer(int recognizerAPIversion, IServerConnection cdsConnection, HybridRecognizerConfiguration configuration, IUserManager userManager);
  /**
   * Endianness and sample rate are plain ints, and no constants for them appear here.
   */
  public static native IRecognizerDescriptor constructRecognizerDescriptor(String language, String engineName, String modality, String version, int endianness, int sampleRate);
  @Deprecated
public static native RegistryQuery constructRegistryQuery(String[] keyWords, ObjectId domainid, ObjectId tenantId, RecognizerDesc recognizerDessc);
  @Deprecated
public static native RegistryQuery constructRegistryQuery(String[] keyWords, ObjectId domainid, ObjectId tenantId, RecognizerDesc recognizerDessc, int cdsVersion);
  /**
   * Returns engine infos in the form the engine-array configuration overloads take. It requires
   * the concrete StorageManager rather than IStorageManager.
   */
  @Deprecated
public static native DictationEngineInfo[] findCloudRecogUsingCDSRegistry(IServerConnection iServConn, RegistryQuery query, StorageManager storMan);
  /**
   * Takes the same inputs as findCloudRecogUsingCDSRegistry but returns RegistryQueryResult
   * entries instead.
   */
  @Deprecated
public static native RegistryQueryResult[] findCloudRecogUsingCDSRegistry2(IServerConnection iServConn, RegistryQuery query, StorageManager storMan);
  /**
   * Takes a certificate path and returns nothing; it is not tied to any connection or
   * configuration argument.
   */
  public static native void setCaCertificatePath(String caCertificatePath);
}
