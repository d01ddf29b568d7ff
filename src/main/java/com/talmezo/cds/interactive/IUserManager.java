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

	public native IUserSettings getUserSettingsWithClientInfo(String userOid, String clientInfo);

	public native void saveUserSettingsWithClientInfo(IUserSettings settings, String clientInfo);
}
