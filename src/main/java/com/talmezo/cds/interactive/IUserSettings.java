/*
 * Wraps a native user settings object: named properties read and written as strings, each with a
 * type, plus the user's words and replacement rules.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A user's settings: typed properties, words and replacement rules.
 */
public class IUserSettings extends RefObject {
	protected IUserSettings(long handle) {
		super(handle);
	}

	/**
	 * Kinds of property value, each tied to a fixed int read by getValue, e.g. BOOL_TYPE gives 2.
	 */
	public enum PropertyType {
		STRING_TYPE(0),
		INT_TYPE(1),
		BOOL_TYPE(2);
		PropertyType(int value) { value_ = value; }
		public int getValue() { return value_; }
		private final int value_;
	}

	public native String getSpeaker();

	public native String getProperty(String name);

	/**
	 * The value is passed as a string whatever the property's type.
	 */
	public native void setProperty(String name, String value);

	public native String[] getPropertyNames();

	public native int getPropertyType(String name);

	public native ReplacementRule[] getReplacementRules();

	public native void addReplacementRule(ReplacementRule rule);

	public native void removeReplacementRule(ReplacementRule rule);

	public native UserWord[] getWords();

	public native void addWord(UserWord word);
}
