package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.Properties;

/**
 * The database record of a speaker profile: key, speaker and variant name, group flag, parent
 * group and the recognizer's engine properties.
 */
public class DbUserProfile extends RefObject {

	/**
	 * @param key profile key
	 * @param persistent whether the record belongs to a stored profile
	 */
	public DbUserProfile(String key, boolean persistent) {
		// The engine record is made first; its handle is passed to the superclass constructor.
		super(DbUserProfile_(key, persistent));
	}

	private static native long DbUserProfile_(String key, boolean persistent);

	/**
	 * Wraps an existing engine handle instead of making a new record.
	 */
	protected DbUserProfile(long handle) {
		super(handle);
	}

	/**
	 * A separate record, so changes to it leave this one as it is.
	 */
	public native DbUserProfile copy();

	/**
	 * @return the engine properties, null if none are set
	 */
	public native Properties getEngineProperties();

	public native String getKey();

	public native String getParentGroup();

	public native String getSpeakerName();

	public native String getVariantName();

	public native boolean isGroup();

	/**
	 * Takes the names, parent group and engine properties of rec.
	 */
	public native void joinData(DbUserProfile rec);

	public native void setEngineProperties(Properties props);

	public native void setGroup(boolean group);

	public native void setKey(String key);

	public native void setParentGroup(String group);

	/**
	 * Links the record of the parent group, or unlinks it (null).
	 */
	public native void setParentProfile(DbUserProfile parent);

	public native void setSpeakerName(String name);

	public native void setVariantName(String name);
}
