package com.talmezo.mobile;

import android.os.Handler;
import android.os.Looper;

import com.talmezo.cds.cdslib.AuthorProfile;
import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.ObjectIdTools;
import com.talmezo.cds.cdslib.ServerConnectionFactory;
import com.talmezo.cds.cdslib.UserAccount;
import com.talmezo.cds.cdslib.UserManagerService;
import com.talmezo.cds.interactive.AsyncRecognizerFactory;
import com.talmezo.cds.interactive.IUserSettings;
import com.talmezo.utils.StringUtils;
import com.talmezo.utils.ThrowableUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The <code>MMAuthor</code> class represents a FluencyDirect user
 * <p>
 * The user also may have a <code>MMUserSettings</code> object associated
 * with this <code>MMAuthor</code> object that hold user specific
 * FluencyDirect settings such as user replacement rules.
 */
public class MMAuthor {
	static String MOBILE_SETTINGS = "mmMobile.Settings";
	static String MOBILE_SETTING_RIGHSIDERECORDBUTTONTHAND = "rightSideRecordButton";

	public String fdUserName;
    String _externalID;
    String _authorOID;
    protected String cachedDomain = null;

    MMUserSettings mUserSettings;

    protected HashMap<String, String> appIdentifierMap = new HashMap<>();

    private MMServerConnection serverConnection;

    /**
     * @hide
     *
     * Creates an MMAuthor for the author profile with the given object id.
     *
     * Throws <code>MMException</code> if the author profile or its settings cannot be loaded.
     *
     * @param authorOid The author object id.
     * @param serverConnection The server connection to use.
     * @param fdUserName The FluencyDirect username.
     */
    public MMAuthor(String authorOid, MMServerConnection serverConnection, String fdUserName) throws MMException {
        try {
            MMMobile.logMessage("MMAuthor: creating mmAuthor for authorOid " + authorOid + " and fdUserName " + fdUserName);
            this.fdUserName = fdUserName;
            this.serverConnection = serverConnection;
            AuthorSet authorSet = new AuthorSet(serverConnection.getServerConnection());
            // Only a profile that is found sets the author and external ids and is cached; a null
            // profile leaves both ids null.
            updateInfoFromAuthorProfile(authorSet.getAuthorProfile(ObjectIdTools.construct(authorOid)), serverConnection.location);
            // Settings are built after updateInfoFromAuthorProfile because they need the author
            // object id set there.
            this.mUserSettings = new MMUserSettings(this.serverConnection, this.authorOid(), fdUserName);
            // The earlier call inside updateInfoFromAuthorProfile returns early while
            // mUserSettings is still null, so this call is the one that can actually act.
            uploadLogsIfRequested();
        }
        catch (Exception e) {
            MMMobile.logMessage("Unknown error constructing author - " + e.getLocalizedMessage());
            throw new MMException("Unknown error constructing author", e);
        }
    }

    /**
     * @hide
     *
     * Creates an MMAuthor with a known author object id and external id.
     *
     */
    public MMAuthor(String fdUserName,String authorOid, String externalId, MMServerConnection serverConnection) {
        this.fdUserName = fdUserName;
        this._externalID = externalId;
        this._authorOID = authorOid;
        this.serverConnection = serverConnection;
        // uploadLogsIfRequested must follow the settings assignment, as it does nothing while
        // mUserSettings is null.
        this.mUserSettings = new MMUserSettings(serverConnection, this.authorOid(), fdUserName);   //pass in fdUserName

        uploadLogsIfRequested();
    }


    /**
     * Creates an MMAuthor with a known author object id, external id and cached domain.
     *
     * @param fdUserName The FluencyDirect username.
     * @param authorOid The author object id.
     * @param externalId The external id of the author.
     * @param cachedDomain The previously cached domain.
     * @param serverConnection The server connection to use.
     */
    public MMAuthor(String fdUserName, String authorOid, String externalId, String cachedDomain, MMServerConnection serverConnection) {
        this.fdUserName = fdUserName;
        this._externalID = externalId;
        this.cachedDomain = cachedDomain;
        this._authorOID = authorOid;
        this.serverConnection = serverConnection;
        this.mUserSettings = new MMUserSettings(serverConnection, this.authorOid(), fdUserName);
        uploadLogsIfRequested();
    }

	/**
	 * Creates an <code>MMAuthor</code> instance according to the given externalId.
	 *
	 * This will look in the specified location for an <code>AuthorProfile</code>
	 * with the specified externalId.
	 *
	 * @param externalId The FluencyDirect externalId.
	 * @param location The desired CDS location to look in.
	 * @param mmServerConnection
	 *
	 * @throws MMException
	 */
	public MMAuthor(String externalId, String location, MMServerConnection mmServerConnection) throws MMException {
		this(externalId, location, mmServerConnection, false);
	}

	/**
	 * @hide
	 *
	 * Creates an <code>MMAuthor</code> and optionally creates a new author
	 * with the given external id.
	 *
	 * @param externalId
	 * @param location
	 * @param mmServerConnection
	 *
	 * @throws MMException
	 */
	private MMAuthor(String externalId, String location, MMServerConnection mmServerConnection, boolean create) throws MMException {
		try {
			this.serverConnection = mmServerConnection;

			AuthorSet authorSet = new AuthorSet(mmServerConnection.getServerConnection());

			// When create is true, a new profile is saved first so the external-id lookup below
			// finds it.
			if(create) {
				AuthorProfile profile = new AuthorProfile();
				profile.setExternalId(externalId);
				authorSet.saveAuthorProfile(ObjectIdTools.construct(location), profile);
			}

			AuthorProfile authorProfile = authorSet.getAuthorProfileForExternalId(ObjectIdTools.construct(location), externalId);
			updateInfoFromAuthorProfile(authorProfile, mmServerConnection.location);

			// Authors built this way have no FluencyDirect user name, so null is passed.
			mUserSettings = new MMUserSettings(this.serverConnection, this.authorOid(), null);
		}
		catch (Exception e) {
			if(create) {
				String errorString = "Couldn't create author with externalID " + externalId;
				MMMobile.logMessage(errorString + " - " + e.getLocalizedMessage());
				throw new MMException(errorString, e);
			}
			else {
				String errorString = "Couldn't find author with externalId '" + externalId + "' at location '" + location + "'";
				MMMobile.logMessage(errorString);
				throw new MMException(errorString, e);
			}

		}
	}

	/**
	 * @hide
	 *
	 * Returns an MMAuthor that represents this FluencyDirect login.  Throws <code>MMException</code>
	 * if the login fails and no cached author is available.
	 *
	 * @param fdUserName FluencyDirect username
	 * @param cdsHomeOid The CDS ObjectId of the cdsHome to use.
	 * @param location The CDS location to use.
	 * @param serverUrl The CDS server url.
	 * @throws MMException
	 */
	public static MMAuthor getAuthorForFDUser(String fdUserName, String cdsHomeOid, String location, String serverUrl) throws MMException {
		MMServerConnection mmServerConnection = new MMServerConnection(serverUrl, fdUserName, cdsHomeOid, location);
		IServerConnection serverConnection = null;
		try {
			serverConnection = ServerConnectionFactory.constructServerConnection(serverUrl, fdUserName, cdsHomeOid, location);
			UserManagerService userManagerService = new UserManagerService(serverConnection);
			ObjectId defaultUserManagerId = userManagerService.retrieveDefaultUserManager();
			String defaultUserManager = ObjectIdTools.toString(defaultUserManagerId);

			// The default user manager's object id is used here as the author object id.
			MMAuthor author = new MMAuthor(defaultUserManager, mmServerConnection, fdUserName);


			// The constructor already sets fdUserName; it is set again before caching so the cache
			// stores the author under this login name.
			author.fdUserName = fdUserName;

			MMAuthorCache.getInstance().cacheAuthor(author, mmServerConnection.location);

			return author;
		}
		catch (Exception e) {
			// On any failure, including a failed connection, a cached author for this user and
			// location is returned instead of an error.
			if (!MMAuthorCache.getInstance().hasCachedAuthor(fdUserName, location)) {
				MMMobile.logMessage("Couldn't get FD Login - " + e.getLocalizedMessage());
				throw new MMException("Couldn't get FD Login", e);
			}
			else {
				return MMAuthorCache.getInstance().getCachedAuthor(fdUserName, location, mmServerConnection);
			}

		}
	}

	/**
	 * @hide
	 *
	 * Returns an MMAuthor that represents this FluencyDirect login.  Throws <code>MMException</code>
	 * if the login fails and no cached author is available.
	 *
	 * @param mmServerConnection an MMServerConnection that represents a CDS server within a given location
	 * @throws MMException
	 */
	public static MMAuthor getAuthorForFDUser(MMServerConnection mmServerConnection, String userId, String location) throws MMException {

		// Starts true so that a failure before the account is read is treated as recoverable
		// through the external author or the cache.
		boolean isAccountEnabled = true;
		String errString = null;
		String authorId = null;
		MMAuthor author = null;
		Exception theException = null;
		Exception rethrowException = null;
		try {

			IServerConnection serverConnection = mmServerConnection.getServerConnection();
			// This changes the shared connection's global CDS home to the given location before
			// the home is read back.
			serverConnection.setGlobalCdsHome(location);
			ObjectId cdsHome = serverConnection.getCdsHome();
		    AuthorSet authorSet = new AuthorSet(serverConnection);
			try {
				UserManagerService userManagerService = new UserManagerService(serverConnection);
				String cdsHomeString = ObjectIdTools.toString(cdsHome);
				// A null or empty CDS home is replaced by the default user manager before the
				// account lookup.
				if (cdsHomeString == null) {
					cdsHome = userManagerService.retrieveDefaultUserManager();
				} else {
					if (cdsHomeString.isEmpty()) {
						cdsHome = userManagerService.retrieveDefaultUserManager();
					}
				}
				UserAccount loggedUserFromServer = userManagerService.getUserAccountFor(cdsHome, userId);

				isAccountEnabled = loggedUserFromServer.getEnabled();
				if (isAccountEnabled == false) {
					String errString2 = "UserAccount " + userId + " is disabled";
					MMMobile.logMessage(errString2);
					throw new MMException("Account is disabled", null);
				}
				MMMobile.logMessage("UserAccount " + userId + " is enabled" );
				if (null == loggedUserFromServer) {
					MMMobile.logMessage("getAuthorForFDUser: accountLoggedUser is NULL");

				} else {
					CdsProperty[] properties = null;
					properties = loggedUserFromServer.getPreferences();
					if (properties == null) {
						MMMobile.logMessage("getAuthorForFDUser no user preferences found");
					} else {
						for (CdsProperty property : properties) {
							try {
								// The property name is matched case-insensitively; the first
								// matching property ends the scan, and a property that throws
								// while being read is logged and skipped.
								if (property.getName().toUpperCase().equals("CDS_KEY_USRMAPPING")) {
									if (property.getType() == CdsProperty.CdsPropertyTypes.OBJECT.intValue()) {
										authorId = property.getObjectValue().toString();
										MMMobile.logMessage("getAuthorForFDUser: CDS_KEY_USRMAPPING propertyType is CdsProperty.CdsPropertyTypes.OBJECT.intValue()");
									} else {
										authorId = property.getValue();
										MMMobile.logMessage("getAuthorForFDUser: CDS_KEY_USRMAPPING propertyType is NOT CdsProperty.CdsPropertyTypes.OBJECT.intValue()");
									}
									MMMobile.logMessage("getAuthorForFDUser: got authorOid from CDS_KEY_USRMAPPING: " + authorId);
									break;
								}
							}
							catch (Exception ex){
								String errMessage = String.format("getAuthorForFDUser failed to read property with exception %s", ex.getMessage());
								MMMobile.logMessage(errMessage);
							}
						}
					}
				}
				// When the account has no CDS_KEY_USRMAPPING but a cached author exists, the
				// cached author is returned without building a new one; with no cached author, the
				// lookup falls through and ends in the "not set in user preferences" error below.
				if (authorId != null || !MMAuthorCache.getInstance().hasCachedAuthor(userId, mmServerConnection.location)) {
					//authorId is already set or there is no cached author, so continue without trying the external author
				}
				else {
					//we can reach here only if isAccountEnabled = true;
					//for account disabled we don't have to try to to external user login
					return MMAuthorCache.getInstance().getCachedAuthor(userId, mmServerConnection.location, mmServerConnection);
				}
			}
			catch (Exception e) {
				theException = e;
				rethrowException = e;
				// A disabled account must not fall back to the external-id lookup or the cache;
				// isAccountEnabled is only false when the account was read and found disabled.
				if(!isAccountEnabled) {
					//if an accountis disabled, we don't have to try with external authors, so just return with the exception
					throw theException;
				}
				// Any other failure while reading the account (including a null account, since
				// getEnabled runs before the null check) is retried by looking up an author
				// profile whose external id equals the user id.
				String errString2 = String.format("getAuthorForFDUser caught internal exception %s - now trying external author ", e.getMessage());
				MMMobile.logMessage(errString2);

				AuthorProfile topLevelAuthorProfile = authorSet.getAuthorProfileForExternalId(cdsHome, userId);
				if (topLevelAuthorProfile != null) {
					authorId = ObjectIdTools.toString(topLevelAuthorProfile.getObjectId());
				}
			}

			if (authorId != null) {

				author = new MMAuthor(authorId, mmServerConnection, userId);

				author.fdUserName = userId;

				MMAuthorCache.getInstance().cacheAuthor(author, mmServerConnection.location);
			}
		}
		catch (Exception t) {
			if (!isAccountEnabled) {
				//if an account is disabled, we don't have to try with the cached Authors
				throw sneakyThrow((rethrowException != null) ? rethrowException : t);
			}
			if(MMAuthorCache.getInstance().hasCachedAuthor(userId, mmServerConnection.location)) {
				return MMAuthorCache.getInstance().getCachedAuthor(userId, mmServerConnection.location, mmServerConnection);
			}
			errString = "Couldn't get FD Login";
			theException = t;
		}

		 // Reached with no exception but no author id, for example when the preferences hold no
		 // mapping and no cached author existed; the exception is cleared so the message alone
		 // explains the failure.
		 if (errString == null && authorId == null) {
		 	theException = null;
		 	errString = "Couldn't get FD Login: CDS_KEY_USRMAPPING is not set in user preferences";
		 }

		// The cache is checked again before failing, so an author cached for this user and
		// location always wins over an error here.
		if(errString != null) {
			if(MMAuthorCache.getInstance().hasCachedAuthor(userId, mmServerConnection.location)) {
				return MMAuthorCache.getInstance().getCachedAuthor(userId, mmServerConnection.location, mmServerConnection);
			}
            MMMobile.logMessage( errString + ((theException != null) ? " - " + theException.getLocalizedMessage() : ""));
			throw new MMException(errString, theException);
		}

		return author;
	}

    /**
     * @hide
     *
	 * Creates an <code>MMAuthor</code>
	 *
	 * Throws <code>MMException</code>  if an existing MMAuthor with the given externalId
	 * already exists, or if other errors are encountered.
	 *
	 * @param externalId The FluencyDirect externalId.
	 * @param location The desired CDS location for this author.
	 * @param mmServerConnection
	 *
	 * @throws MMException
	 *
	 */
	@Deprecated
	public static MMAuthor createAuthorWithExternalId(String externalId, String location, MMServerConnection mmServerConnection) throws MMException {
		// A duplicate external id is rejected before any profile is saved.
		if(hasAuthorWithExternalId(externalId, location, mmServerConnection)) {
			String errorString = "Author with externalID " + externalId + " already exists";
			MMMobile.logMessage(errorString);
			throw new MMException(errorString);
		}

		try {
			MMAuthor author = new MMAuthor(externalId, location, mmServerConnection, true);

			// Authors created from an external id carry no FluencyDirect login.
			author.fdUserName = null;
			MMAuthorCache.getInstance().cacheAuthor(author, mmServerConnection.location);

			return author;
		}
		catch (Exception e) {
			String errorString = "Couldn't create author with externalID " + externalId;
			MMMobile.logMessage(errorString + " - " + e.getLocalizedMessage());
			throw new MMException(errorString, e);
		}
	}

    /**
     * @hide
     *
	 * Checks to see if there is an author with the given externalId
	 *
	 * @param externalId The external identifier for the author
	 * @param location The location in which to look.
	 * @param mmServerConnection
	 */
	public static boolean hasAuthorWithExternalId(String externalId, String location, MMServerConnection mmServerConnection) {
		IServerConnection serverConnection = mmServerConnection.getServerConnection();
		AuthorSet authorSet = new AuthorSet(serverConnection);
		AuthorProfile authorProfile = null;
		// Any lookup failure counts as "no author".
		try {
			authorProfile = authorSet.getAuthorProfileForExternalId(ObjectIdTools.construct(location), externalId);
		}
		catch (Exception e) {
		}

		return (authorProfile != null);
	}

    /**
     * @hide
     *
	* Returns a String that holds the <code>MMAuthor</code> object ID.
	*/
	public synchronized String authorOid() {
		return _authorOID;
	}

    /**
     * @hide
     *
	 * Returns a string that diambiguates this <code>MMAuthor</code>
	 */
	public synchronized String externalId() {
		return _externalID;
	}

    public synchronized String authorDomain(MMServerConnection mmServerConnection) throws MMException {
		try {
			IUserSettings parentUserSettings = this.mUserSettings.mUserSettings;

			if (parentUserSettings == null) {
				// With no loaded settings, an empty cached domain is reported as null rather than
				// "".
				if (cachedDomain == null || cachedDomain.length() <= 0) {
					return null;
				}

				return cachedDomain;
			}

			String domainFromSpecialty = null;
		    String domain = null;

			String propNames[] = parentUserSettings.getPropertyNames();

            if(propNames != null) {
                for (String propName : propNames) {
                    if (parentUserSettings.getPropertyType(propName) != IUserSettings.PropertyType.STRING_TYPE.getValue()) {
                        //only String properties are read
                        continue;
                    }
                    // When both are set, a non-empty specialty id overrides DD.domainName, because
                    // the domain mapped from the specialty replaces it below.
                    if (propName.equals("DD.SpecialtyId")) {
                        domainFromSpecialty = parentUserSettings.getProperty(propName);
                    }
                    else if (propName.equals("DD.domainName")) {
                        domain = parentUserSettings.getProperty(propName);
                    }
                }
            }

			if (domainFromSpecialty != null && domainFromSpecialty.length() > 0) {
				domain = MMSpecialtyMap.getDomainForSpecialty(domainFromSpecialty);
				MMMobile.logMessage(String.format("MMAuther domain %s", domain));
			}

			// Only a valid domain updates cachedDomain and re-caches this author; otherwise the
			// earlier cached value, possibly empty, is returned.
			if (domain != null && MMSpecialtyMap.isValidDomain(domain)) {
				MMMobile.logMessage(String.format("MMAuther final domain %s", domain));
				cachedDomain = domain;

				MMAuthorCache.getInstance().cacheAuthor(this, mmServerConnection.location);
				return domain;
			}
		}

		catch (Exception e) {
            MMMobile.logMessage("get AuthorDomain failed - " + e.getLocalizedMessage());

			// Errors are hidden when a non-empty cached domain exists, so offline callers still
			// get a domain.
			if (cachedDomain != null && cachedDomain.length() > 0) {
				return cachedDomain;
			}

			throw new MMException("get AuthorDomain failed", e);
		}

		if (cachedDomain != null) {
			return cachedDomain;
		}

		else {
			return null;
		}

	}

	public synchronized String authorSpeciality(MMServerConnection mmServerConnection) throws MMException {
		try {
			String domainFromSpecialty = null;
			IUserSettings parentUserSettings = this.mUserSettings.mUserSettings;

			// Unlike authorDomain, a null settings object is not handled here; the resulting
			// exception is wrapped as MMException.
			String propNames[] = parentUserSettings.getPropertyNames();

			if(propNames != null) {
				for (String propName : propNames) {
					if (parentUserSettings.getPropertyType(propName) != IUserSettings.PropertyType.STRING_TYPE.getValue()) {
						//only String properties are read
						continue;
					}
					if (propName.equals("DD.SpecialtyId")) {
						domainFromSpecialty = parentUserSettings.getProperty(propName);
					}
				}
			}

			return domainFromSpecialty;
		}

		catch (Exception e) {
			MMMobile.logMessage("get authorSpeciality failed - " + e.getLocalizedMessage());
			throw new MMException("get authorSpeciality failed", e);
		}

	}

	public synchronized String authorDomain(MMServerConnection mmServerConnection, String applicationIdentifier) throws MMException {
		// The speciality is read even when no application identifier is given, so a settings
		// failure throws in both cases.
		String fdDefinedSpeciality = authorSpeciality(mmServerConnection);

		if (applicationIdentifier == null || applicationIdentifier.length() == 0) {
			return authorDomain(mmServerConnection);
		} else {
			MMMobile.logMessage("requesting author domain with applicationIdentifier " + applicationIdentifier + " - FD defined speciality is " + fdDefinedSpeciality);
			if (fdDefinedSpeciality != null) {
				// App-specific mappings are keyed as "<specialty>:<applicationIdentifier>", for
				// example "cardio:appA".
				String appSpecificDomain = MMSpecialtyMap.getDomainForSpecialty(fdDefinedSpeciality + ":" + applicationIdentifier);
				if (appSpecificDomain != null) {
					if (MMSpecialtyMap.isValidDomain(appSpecificDomain)) {
						MMMobile.logMessage("using app specific domain " + appSpecificDomain);
						if (appIdentifierMap.containsKey(applicationIdentifier)) {
							appIdentifierMap.remove(applicationIdentifier);
						}
						// For a mapped domain such as "x:y", the part after the first colon ("y")
						// is remembered per application identifier; a domain without a colon
						// leaves no entry.
						String[] tokens = appSpecificDomain.split(":");
						if (tokens.length > 1) {
							appIdentifierMap.put(applicationIdentifier, tokens[1]);
						}
						return appSpecificDomain;
					} else {
						String fdDefinedDomain = authorDomain(mmServerConnection);
						MMMobile.logMessage("using fd domain " + fdDefinedDomain);
						return fdDefinedDomain;
					}

				} else {
					String fdDefinedDomain = authorDomain(mmServerConnection);
					MMMobile.logMessage("using fd domain " + fdDefinedDomain);
					return fdDefinedDomain;
				}
			} else {
				MMMobile.logMessage("no domain specified in FD");
			}
		}

		return null;
	}

	public synchronized String getAuthorOid() {
		return _authorOID;
	}

	/**
	 * Quality score from 0.0 to 1.0
	 * @return Quality score from 0.0 to 1.0
	 * @throws MMException if the quality score is unavailable
	 */
	public float getQScore(MMServerConnection mmServerConnection) throws MMException {
		try {

			IServerConnection serverConnection = mmServerConnection.getServerConnection();
			AuthorSet authorSet = new AuthorSet(serverConnection);

			// The listing is expected to be a JSON object keyed by the author object id, each
			// entry holding a numeric "qualityScore".
			String json = authorSet.listContentJson(ObjectIdTools.construct(getAuthorOid()), 0, "");
			JSONObject parentJsonObject = new JSONObject(json);
			//Parse JSON to get Quality Score
			String key = getAuthorOid();
			JSONObject authJsonObject = parentJsonObject.getJSONObject(key);
			return (float) authJsonObject.getDouble("qualityScore");
		}
		catch (Exception e) {
			MMMobile.logMessage("get qscore failed: " + e.getLocalizedMessage());
			throw new MMException(e.getLocalizedMessage(), e);
		}
	}

	public synchronized MMHelp authorCommands()
	{
		MMHelp mmHelp = new MMHelp();
		try
		{
			String jsonStringWithAbbrevsForMobileBase64Encoded = null;
			try {
				jsonStringWithAbbrevsForMobileBase64Encoded = mUserSettings.getProperty("AMCC.AbbreviationsForMobileJson"); //json data
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// A missing abbreviations property returns null, while a parse error returns the
			// entries read so far.
			if (jsonStringWithAbbrevsForMobileBase64Encoded == null)
			{
				return null;
			}

			MMMobile.logMessage("Command JSON=" + jsonStringWithAbbrevsForMobileBase64Encoded);


			String objectValue = jsonStringWithAbbrevsForMobileBase64Encoded;
			// The property is parsed as plain JSON, an array of {"from", "to"} objects.
			JSONArray jsonArray = new JSONArray(objectValue);

			for (int i=0; i < jsonArray.length(); i++)
			{
				JSONObject object = jsonArray.getJSONObject(i);
				String from = object.getString("from");
				String to = object.getString("to");
				MMHelpEntry entry = new MMHelpEntry(from,to);
				mmHelp.addEntry(entry);
			}
		}
		catch (Exception ex)
		{
			MMMobile.logMessage(ex.toString());
		}

		return mmHelp;
	}

	@Override
	public synchronized String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode()) +
                ":  oid=" + authorOid() +
                "  extenalID=+" + externalId() +
                "  fdUserName=+" + fdUserName;
    }

	synchronized MMAuthorSdkSettings getAuthorSettings() throws MMException {
		MMAuthorSdkSettings authorSettings = new MMAuthorSdkSettings();
		try
		{
			// A missing or malformed settings value leaves the defaults of MMAuthorSdkSettings in
			// place.
			String sdkSettings = mUserSettings.getProperty(MOBILE_SETTINGS);
			MMMobile.logMessage("author SDK settings = " + sdkSettings);
			try
			{

				JSONObject json = new JSONObject(sdkSettings);
				authorSettings.mRightSideRecordButton = json.getBoolean(MOBILE_SETTING_RIGHSIDERECORDBUTTONTHAND);
			}
			catch (Exception ex2)
			{
				MMMobile.logMessage(ex2.getMessage());
			}
		}
		catch (Exception ex)
		{
			MMMobile.logMessage(ex.toString());
		}
		return authorSettings;
	}

	synchronized void setAuthorSettings(MMAuthorSdkSettings authorSettings)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put(MOBILE_SETTING_RIGHSIDERECORDBUTTONTHAND, authorSettings.mRightSideRecordButton);
			String jsonString = json.toString();
			// Settings are written with only the one key, replacing any other keys stored under
			// MOBILE_SETTINGS.
			mUserSettings.setProperty(MOBILE_SETTINGS, jsonString);
			mUserSettings.saveSettings();
		}
		catch (Exception ex)
		{
			MMMobile.logMessage(ex.toString());
		}
	}


	synchronized void updateInfoFromAuthorProfile(AuthorProfile authProfile, String location) {
		try {
			if (authProfile == null) {
				_authorOID = null;
				_externalID = null;
				return;
			}

			_authorOID = ObjectIdTools.toString(authProfile.getObjectId());
			_externalID = authProfile.getExternalId();

			// The author is cached whenever a profile is applied, so later logins with no server
			// can fall back to it.
			MMAuthorCache.getInstance().cacheAuthor(this, location);

			uploadLogsIfRequested();
		}
		catch(Exception e) {
            MMMobile.logMessage(e.toString());
		}
	}

	public synchronized Dictionary<String, String> listReplacementRules() {
		return mUserSettings.listReplacementRules();
	}

	public synchronized void deleteReplacementRule(String fromText) {
		mUserSettings.deleteReplacementRule(fromText);
	}

	public synchronized void addReplacementRule(String fromText, String toText) {
		mUserSettings.addReplacementRule(fromText, toText);
	}

	public synchronized String getProperty(String propertyName) {
		try {
			return mUserSettings.getProperty(propertyName);
		}
		catch (Exception e) {}

		return null;
	}

	public synchronized void saveSettings() {
		mUserSettings.saveSettings();
	}

	/**
	 * Resets the user's password.
	 * @param password The new password.
	 * @param callback Callback with success or failure message.
	 */
    public synchronized void resetPassword(final String password, final MMPasswordChangeCallback callback) {
        try
        {
            MMUserAccountStatusManager userAccountStatusManager = getUserAccountStatusManager(serverConnection);
            // The DD.IsAdmin setting picks which password rules apply; a missing or non-"true"
            // value means non-administrator rules.
            String currentRole = getProperty("DD.IsAdmin");
            boolean isAdministrator = Boolean.parseBoolean(currentRole);
            MMUserDefaults userDefaults = userAccountStatusManager.getHierarchicalUserDefaults(isAdministrator);

            MMPasswordCheck pswdCheckResult = checkPassword(password, userDefaults);

            if(pswdCheckResult.isValidPassword == false) {
                if (callback != null) {
                    // Callbacks are always posted to the main looper, so they run on the UI thread
                    // even when this method runs elsewhere.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed("password rejected - not complex enough");
                        }
                    });
                }
				return;
            }

            // check password against account's prev. password and check count if password is not recently used
            int depth = userDefaults.isNotReusable() ? 20 : userDefaults.getReuseLimit();
            boolean isPasswordUsedRecently = userAccountStatusManager.isPasswordAlreadyUsed(password, depth);
            if(isPasswordUsedRecently) {
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed("Password was already used recently, please choose a different one.");
                        }
                    });
                }
                return;
            }

            // set the new password
            ObjectId cdsHome = serverConnection.getServerConnection().getCdsHome();
            UserAccount userAccount = new UserManagerService(serverConnection.getServerConnection()).getUserAccountFor(cdsHome, fdUserName);

            if (userAccount == null)
            {
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failed("Unexpected error getting the account information, please try later again");
                        }
                    });
                }
            } else
            {
                UserManagerService userManagerService = new UserManagerService(serverConnection.getServerConnection());
                // The server password is reset before the local connection is updated, so the
                // connection keeps working with the new credentials.
                userManagerService.resetPassword(userAccount.getObjectId(), password);

                serverConnection.updatePassword(password);
				userAccountStatusManager.recordChangePasswordAttempt(true, isAdministrator, userDefaults);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success();
                        }
                    });
                }
            }
        }
        catch (final Exception e) {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failed("unexpected error: " + e.getLocalizedMessage());
                    }
                });
            }
        }
    }



    /**
     * Checks the password for this user.
     *
     * @param password The password to check.
     * @return A MMPasswordCheckResult describing what is valid.
     */
    public synchronized MMPasswordCheck checkPassword(String password) {
        // This public overload always applies the non-administrator rules.
        MMUserAccountStatusManager userAccountStatusManager = getUserAccountStatusManager(serverConnection);
        MMUserDefaults userDefaults = userAccountStatusManager.getHierarchicalUserDefaults(false);
        return checkPassword(password, userDefaults);
    }

	synchronized MMPasswordCheck checkPassword(String password, MMUserDefaults userDefaults) {
		MMPasswordCheck result = new MMPasswordCheck();

		try {

			result.requiresComplex = userDefaults.isRequireComplexPassword();

			// An empty password leaves every flag at its default and the result invalid unless
			// MMPasswordCheck defaults otherwise.
			if (password.length() > 0)
			{
				int numUpper = 0;
				int numLower = 0;
				int numNumerics = 0;
				int numSpecial = 0;

				// determine length check
				int len = password.length();
				int minLen = userDefaults.getMinPasswordLength();
				// The length is accepted from the configured minimum up to a fixed maximum of 20
				// characters.
				boolean isLengthValid = len >= minLen && len <= 20;
				result.hasAllowedLength = isLengthValid;

				for (int i = 0; i < password.length(); i++)
				{
					char ch = password.charAt(i);
					// Each counter is a 0/1 flag that latches at 1 once a matching character is
					// seen, so the total below counts character classes, not characters.
					if (numUpper == 0 && !Character.isUpperCase(ch)) {
						numUpper = 0;
					} else {
						numUpper = 1;
					}
					if (numLower == 0 && !Character.isLowerCase(ch)) {
						numLower = 0;
					} else {
						numLower = 1;
					}
					if (numNumerics == 0 && !Character.isDigit(ch)) {
						numNumerics = 0;
					} else {
						numNumerics = 1;
					}
					// Any character that is not a letter or digit, including a space, counts as
					// special.
					if (numSpecial == 0 && Character.isLetterOrDigit(ch)) {
						numSpecial = 0;
					} else {
						numSpecial = 1;
					}
				}



				if (userDefaults.isRequireComplexPassword())
				{
					// complex: allowed length and more than two of lowercase, uppercase, numeric and special characters
					boolean isComplex = isLengthValid;
					int complexityCount = numLower + numUpper + numNumerics + numSpecial;
					// Complexity needs at least three of the four classes; for example "abcD1234"
					// has lower, upper and digit, count 3, and passes if its length is allowed.
					if (isComplex && complexityCount > 2)
					{
						isComplex = true;
					}
					else
					{
						isComplex = false;
					}

					// final determination
					result.isValidPassword = isComplex;
				}
				else
				{
					result.isValidPassword = result.hasAllowedLength;
				}

				result.hasLowercase = numLower != 0;
				result.hasUppercase = numUpper != 0;
				result.hasNumeric = numNumerics != 0;
				result.hasSpecial = numSpecial != 0;
			}
		}
		catch (Exception ex)
		{
            MMMobile.logMessage ("" + ex);
		}
		return result;
	}

	/**
	 * WARNING: This gives programmatic access to user account settings such as locking a user account.
	 * 			incorrect use can result in inability to log-in.  Proceeding can be SERIOUSLY DANGEROUS!!!
	 * @param mmServerConnection the connection whose global CDS home is set to this author
	 * @return the account status manager for the connection
	 */
	public synchronized MMUserAccountStatusManager getUserAccountStatusManager(MMServerConnection mmServerConnection) {
		IServerConnection serverConnection = mmServerConnection.getServerConnection();
		// This sets the connection's global CDS home to this author's object id, which affects
		// every later call on the same connection.
		serverConnection.setGlobalCdsHome(authorOid());
        return new MMUserAccountStatusManager(mmServerConnection);
    }


	/**
	 * Determine if the RCF Parallel Connect Managed setting is enabled
	 * @return true if enabled false if not enabled or any errors encountered*
	 */
	public synchronized boolean isRCFParallelConnectEnabled() {
		if (null == mUserSettings) {
			return false;
		}
		try {
			String value = mUserSettings.getProperty("RCF_PARALLEL_CONNECT");
			// Only the exact text "true", ignoring case, enables it; a lookup error counts as
			// disabled.
			if (value != null && "true".equalsIgnoreCase(value)) {
				return true;
			}
		} catch (MMException e) {
		}
		return false;
	}

	/**
	 * Return the Voice Assistant setting from the managed user settings
	 *
	 * @return url/endpoint for the Voice Assistant Service or null if not enabled in settings
	 *
	 */
	public synchronized URL getVoiceAssistantUrl()
	{
		if (null == mUserSettings) {
			return null;
		}

		try {
			// The enable flag is read from three keys in order, the first non-null wins; any value
			// other than "false", ignoring case, enables the assistant.
			String value = mUserSettings.getProperty("Assistant.iosMobile.enabled");
			if (value == null) {
				// try the other way
				value = mUserSettings.getProperty("Assistant.enabled");
			}

			if (value == null) {
				// try the old way
				value = mUserSettings.getProperty("VoiceAssistantEnabled");
			}
			if (value != null && !"false".equalsIgnoreCase(value)) {
				// The endpoint is read from Assistant.server.url, then VoiceAssistantEndpoint; an
				// empty or malformed value yields null.
				value = mUserSettings.getProperty("Assistant.server.url");
				if (value == null) {
					// try the other way
					value = mUserSettings.getProperty("VoiceAssistantEndpoint");
				}

				if (StringUtils.isNullOrEmpty(value)) {
					MMMobile.logMessage("could not get VoiceAssistantEndpoint url");
				} else {
					URL url = new URL(value);
					MMMobile.logMessage(String.format("VoiceAssistantEndpoint URL: %s", url.toString()));

					return url;
				}

			} else {
				return null;
			}
		} catch (MMException | MalformedURLException e) {
			MMMobile.logMessage(String.format("could not get VoiceAssistantEndpoint url: %s\n%s", e.getMessage(), ThrowableUtils.getStackgraceAsString(e)));
		}

		return null;
	}

	/**
	 * Return FDDM base URL
	 * @return FDDM base URL
	 */
	public synchronized String getFddmUrl() {
		final String DEFAULT_FDDM_URL = "https://fddm.speechvendor.example";
		if (null == mUserSettings) {
			return DEFAULT_FDDM_URL;
		}

		try {
			// A missing, empty or unreadable Mobile.FDDM value falls back to the default URL.
			String strValue = mUserSettings.getProperty("Mobile.FDDM");
			if (strValue == null || strValue.length() == 0) {
				MMMobile.logMessage("MMAuthor:'Mobile.FDDM' not found in UserSettings, using default " + DEFAULT_FDDM_URL);
				return DEFAULT_FDDM_URL;
			}
			MMMobile.logMessage("MMAuthor: found 'Mobile.FDDM' in UserSettings: " + strValue);
			return strValue;
		}
		catch (Exception e) {
			MMMobile.logMessage(String.format("could not get getFdWebUrl url: %s\n%s", e.getMessage(), ThrowableUtils.getStackgraceAsString(e)));
		}
		return DEFAULT_FDDM_URL;
	}

	/**
	 * Return the getFdWebUrl server URL managed setting
	 * @return URL if given managed setting exists otherwise null
	 */
	public synchronized String getFdWebUrl()
	{
		if (null == mUserSettings) {
			return null;
		}

		try {
			String strValue = mUserSettings.getProperty("FdWebUrl");
			if (strValue == null || strValue.length() == 0) {
				MMMobile.logMessage("MMAuthor:'FdWebUrl' not found in UserSettings");
				return null;
			}
			MMMobile.logMessage("MMAuthor: found 'FdWebUrl' in UserSettings: " + strValue);
			return strValue;
		}
		catch (Exception e) {
			MMMobile.logMessage(String.format("could not get getFdWebUrl url: %s\n%s", e.getMessage(), ThrowableUtils.getStackgraceAsString(e)));
		}
		return null;
	}

	/**
	 * @hide
	 *
	 * Uploads logs if there is a request in UserSettings
	 *
	 */
	public synchronized void uploadLogsIfRequested() {
		try {
			if (null == mUserSettings) {
				return;
			}

			// Settings are refreshed from the server first so a newly set upload flag is seen.
			mUserSettings.update();

			String strValue = mUserSettings.getProperty("Mobile.UploadFlag");

			if (strValue != null && strValue.length() != 0 ) {
				if (strValue.toLowerCase().equals("true")) {
					MMMobile.uploadEncryptedLogFilesToMModalForDebugging(MMInteractive.getInstance().getServerConnection(),
							this, new MMLogUploaderCallback() {
								@Override
								public void success() {
									MMMobile.logMessage("Log upload was requested via UserSettings - success !");
								}
								@Override
								public void failed(String reason) {
									MMMobile.logMessage("Log upload was requested via UserSettings - failed !");
								}
							});

					// The flag is reset locally after the upload starts so it runs once per
					// request; it is not saved here.
					mUserSettings.setProperty("Mobile.UploadFlag", "false");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			MMMobile.logMessage("uploadLogsIfRequested failed with" + e.getLocalizedMessage());
		}
	}

	public String getAuthorLocale() {
		String speakerLanguage = AsyncRecognizerFactory.getSpeakerLanguage(
				_authorOID,
				MMInteractive.getInstance().mStorageManager,
				serverConnection.getServerConnection());
		// An empty speaker language falls back to "en_us".
		return speakerLanguage.isEmpty() ? "en_us" : speakerLanguage;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
