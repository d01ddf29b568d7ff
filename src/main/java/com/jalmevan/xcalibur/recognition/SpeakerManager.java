package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.Db;
import com.talmezo.recognition.IUserProfile;

import java.io.IOException;

/**
 * The engine's store of speaker profiles: one record per personal or group profile in a profile
 * database, and the user profiles built from them for a recognizer.
 */
public class SpeakerManager extends RefObject {

	/**
	 * @param db the profile database
	 * @param defaultSpeaker key of the profile used when neither a speaker nor a group is given
	 */
	public SpeakerManager(Db db, String defaultSpeaker) {
		// The engine store is made first; its handle is passed to the superclass constructor.
		super(SpeakerManager_(db, defaultSpeaker));
	}

	private static native long SpeakerManager_(Db db, String defaultSpeaker);

	/**
	 * Wraps an existing engine handle instead of opening a database.
	 */
	protected SpeakerManager(long handle) {
		super(handle);
	}

	public native String getDefaultSpeaker();

	/**
	 * @return the record of the profile key, null if it is not stored
	 */
	public native DbUserProfile getRecord(String key);

	/**
	 * The user profile of a stored speaker.
	 */
	public native IUserProfile getUserProfile(String key);

	/**
	 * The user profile of speaker key in group; key null gives the group's own profile, group null
	 * the default speaker.
	 */
	public native IUserProfile getUserProfile(String key, String group);

	/**
	 * @return the keys of the stored profiles
	 */
	public native String[] listProfiles();

	/**
	 * Removes the stored profile of key.
	 */
	public native void removeUserProfile(String key);

	/**
	 * Stores the record of a user profile.
	 */
	public native void saveUserProfile(IUserProfile profile);

	/**
	 * Writes rec to the profile database; a failed write surfaces as IOException.
	 */
	public native void writeRecord(DbUserProfile rec) throws IOException;
}
