package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A word of a user: written and spoken form, priority, type and weight.
 */
public class UserWord extends RefObject {
	/**
	 * No public constructor; words come from IUserSettings.getWords.
	 */
	protected UserWord(long handle) {
		super(handle);
	}

	public native String getWritten();

	public native String getSpoken();

	public native String getPriority();

	public native String getType();

	public native float getWeight();
}
