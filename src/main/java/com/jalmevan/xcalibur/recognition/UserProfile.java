package com.jalmevan.xcalibur.recognition;

import com.talmezo.recognition.IUserProfile;

/**
 * A user profile kept in a speaker manager's profile database.
 */
public class UserProfile extends IUserProfile {
	/**
	 * No public constructor; instances only wrap an existing engine handle.
	 */
	protected UserProfile(long handle) {
		super(handle);
	}

	/**
	 * @return the profile's record (not a copy)
	 */
	public native DbUserProfile getDbUserProfile();
}
