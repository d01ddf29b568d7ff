/*
 * Keeps a cached copy of a user's effective settings, taken from a user manager built on the
 * server connection. The cache is refreshed at most once every 15 minutes, and only when the
 * network is up. Replacement-rule edits change the cache at once and are also tracked in two
 * pending collections until saveSettings persists them. Each refresh swaps in fresh settings and
 * replays those pending edits onto them. Every method except the constructor is synchronized, so
 * the cache and the pending collections change under the instance lock.
 */
package com.talmezo.mobile;

import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.UserAccount;
import com.talmezo.cds.interactive.AsyncRecognizerFactory;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.IUserSettings;
import com.talmezo.cds.interactive.ReplacementRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class MMUserSettings {
	IUserManager mUserManager = null;
	String mAuthorOid;
	String mFDLogin;
	MMServerConnection mServerConnection;

	IUserSettings mUserSettings = null;
	UserAccount mUserAccount = null;

	Date lastUpdate = null;


	/**
	 * Pending edits since the last save: source text mapped to target text for added rules, and
	 * the source texts of removed rules; a source sits in at most one of the two.
	 */
	HashMap<String,String> nonePersistedAddReplacmenetRules = new HashMap<String, String>();
	ArrayList<String> nonePersistedRemovedReplacemenentRules = new ArrayList<String>();

	MMUserSettings(MMServerConnection _serverConnection, String oid, String login) {
		mServerConnection = _serverConnection;
		mAuthorOid = oid;
		mFDLogin = login;
		// lastUpdate is still null here, so the first load skips the 15-minute throttle.
		update();
	}

	synchronized void createDataObjects() {
			try {
				mUserManager = AsyncRecognizerFactory.constructUserManager(MMInteractive.getInstance().mStorageManager, mServerConnection.getServerConnection());
			} catch (Exception ex) {
				MMMobile.logMessage(ex.getLocalizedMessage());
			}
	}

	synchronized void update() {
		try {
			// If building the user manager failed before, it is retried on every update call.
			if (mUserManager == null) {
				createDataObjects();
			}
			if (mUserManager == null) {
				MMMobile.logMessage("Usersettings: not updating failed to get userManager!");
				return;
			}
			if (MMMobile.checkNetwork() == false) {
				MMMobile.logMessage("Usersettings: not updating since no network!");
				return;
			}
			if (lastUpdate != null) {
				Date now = new Date();
				long updateIntervall = (now.getTime() - lastUpdate.getTime());
				long valSec = TimeUnit.MILLISECONDS.toSeconds(updateIntervall);
				// Example: last refresh 600 s ago gives 600 < 900, so it returns without
				// refreshing.
				if (valSec < 15 * 60)
				{
					MMMobile.logMessage("UserSettings not updating, was updated " + valSec + " ago");
					return;
				}
			}
			MMMobile.logMessage("UserSettings: updating!");
			// The timestamp is set before fetching, so a failed fetch still blocks retries for 15
			// minutes.
			lastUpdate = new Date();

			try {
				mUserManager.updateUserSettingsCacheIfOld(mAuthorOid,"{\"Some\":\"JsonValue\"}");
			}catch (Exception ex) {
				MMMobile.logMessage(ex.getLocalizedMessage());
			}

			IUserSettings settings = mUserManager.getEffectiveSettings(mAuthorOid);
			if (settings != null) {
				// Copies are taken before clearing because the add and delete calls below record
				// into these same collections while the replay runs.
				HashMap<String, String> alreadyAddRules = new HashMap<String, String>(nonePersistedAddReplacmenetRules);
				ArrayList<String> alreadyremoveRules = new ArrayList<String>(nonePersistedRemovedReplacemenentRules);
				nonePersistedAddReplacmenetRules.clear();
				nonePersistedRemovedReplacemenentRules.clear();
				mUserSettings = settings;
				for (Map.Entry<String, String> addRule : alreadyAddRules.entrySet()) {
					addReplacementRule(addRule.getKey(), addRule.getValue());
				}
				for (int ii = 0; ii < alreadyremoveRules.size(); ++ii) {
					// A replayed removal whose rule is absent from the fresh settings is not
					// found, so it drops out of the pending list.
					deleteReplacementRule(alreadyremoveRules.get(ii));
				}
			}
		} catch (Exception e)  {
			MMMobile.logMessage("updateUserSettings failed: " + e.getMessage());
		}
	}

	synchronized void setProperty(String name,String value) {

		update();

		try {
			if (mUserSettings != null) {
				mUserSettings.setProperty(name, value);
				String clientInfo = AuthorSet.createClientInfo(MMMobile.getVersion(),"mmMobileSDK","Android","");
				// The value goes into a separately fetched settings object that is saved at once;
				// the cached copy gets the value too but is not saved here.
				IUserSettings userSettings = mUserManager.getUserSettingsWithClientInfo(mAuthorOid,clientInfo);
				userSettings.setProperty(name,value);
				mUserManager.saveUserSettingsWithClientInfo(userSettings,clientInfo);
			}
		}catch (Exception ex)
		{
			MMMobile.logMessage(ex.toString());
		}
	}

	synchronized String getProperty(String name) throws MMException {
		String retval = null;

		// Returns null when nothing is loaded or no string-typed property matches; names match
		// case-insensitively, and the last match wins.
		if (mUserSettings != null) {
			try {
				String[] alleSettings = mUserSettings.getPropertyNames();
				if (alleSettings != null){
					for (String key : alleSettings)
					{
						int type = mUserSettings.getPropertyType(key);
						if ((type == IUserSettings.PropertyType.STRING_TYPE.getValue()) && (key.equalsIgnoreCase(name))) {
							retval = mUserSettings.getProperty(key);
						}
					}
				}
			} catch (Exception ex) {
				MMMobile.logMessage("get AuthorSettings failed - " + ex.getLocalizedMessage());
				throw new MMException("get AuthorSettings failed", ex);
			}
		}
		return retval;
	}

	synchronized void saveSettings() {
		try {
			if (mUserSettings != null) {
				String clientInfo = AuthorSet.createClientInfo(MMMobile.getVersion(),"mmMobileSDK","Android","");
				mUserManager.saveUserSettingsWithClientInfo(mUserSettings,clientInfo);
			}
			// Cleared only once saved; after a failed save the next refresh replays the edits.
			nonePersistedAddReplacmenetRules.clear();
			nonePersistedRemovedReplacemenentRules.clear();
		}catch (Exception ex) {
			MMMobile.logMessage(ex.toString());
		}
	}

	synchronized Dictionary<String,String> listReplacementRules() {
		Dictionary<String,String> dic = new Hashtable<String,String>();
		try {
			// If nothing is loaded, the resulting exception is logged and an empty dictionary is
			// returned.
			for (ReplacementRule rule : mUserSettings.getReplacementRules()) {
				dic.put(rule.getSourceText(),rule.getTargetText());
			}
		}
		catch (Exception ex) {
			MMMobile.logMessage(ex.toString());
		}
		return dic;
	}

	synchronized void deleteReplacementRule(String rule) {
		// The pending add is dropped even when no rule matches in the settings; pending keys match
		// exactly, while rules match case-insensitively.
		if (nonePersistedAddReplacmenetRules.containsKey(rule))
			nonePersistedAddReplacmenetRules.remove(rule);
		try {
			for ( ReplacementRule tmpRule: mUserSettings.getReplacementRules()) {
				// Only the first matching rule is removed and recorded.
				if (tmpRule.getSourceText().equalsIgnoreCase(rule)) {
					mUserSettings.removeReplacementRule(tmpRule);
					nonePersistedRemovedReplacemenentRules.add(rule);
					return;
				}
			}
		}
		catch (Exception ex) {
			MMMobile.logMessage(ex.toString());
		}
	}

	synchronized void addReplacementRule(String key, String value) {
		try {
			// Deleting first keeps one rule per source; the removal it records is then undone, so
			// the key ends up only in the pending adds.
			deleteReplacementRule(key);
			if (nonePersistedRemovedReplacemenentRules.contains(key))
				nonePersistedRemovedReplacemenentRules.remove(key);
			if (nonePersistedAddReplacmenetRules.containsKey(key))
				nonePersistedAddReplacmenetRules.remove(key);
			ReplacementRule rule = new ReplacementRule(key, value);
			mUserSettings.addReplacementRule(rule);
			nonePersistedAddReplacmenetRules.put(key,value);
		}
		catch (Exception ex) {
			MMMobile.logMessage(ex.toString());
		}
	}
}
