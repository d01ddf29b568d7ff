package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's access to users and their settings.
 */
public class IUserManager extends RefObject {
	protected IUserManager(long handle) {
		super(handle);
	}

	/** The settings of the user, merged over the defaults of the user's home. */
	public native IUserSettings getEffectiveSettings(String userOid);

	/**
	 * Unlike getEffectiveSettings, this takes a clientInfo string; saveUserSettingsWithClientInfo
	 * writes changed settings back.
	 */
	public native IUserSettings getUserSettingsWithClientInfo(String userOid, String clientInfo);

	public native void saveUserSettingsWithClientInfo(IUserSettings settings, String clientInfo);

	/**
	 * Reloads the cached settings of the user if the server holds newer ones; json describes the
	 * cached content the caller knows of.
	 */
	public native void updateUserSettingsCacheIfOld(String userOid, String json);
}
