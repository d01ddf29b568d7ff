package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * The engine's access to users and their settings.
 */
public class IUserManager extends RefObject {
	protected IUserManager(long handle) {
		super(handle);
	}
}
