/*
 * Natively backed record of a configuration update: dictionary diffs, field diffs, recognizer
 * provider properties, user settings and a reset flag. A new instance comes from
 * ConfigurationChange_, and append merges an incremental change into this one on the native side.
 * Each singular-named accessor, such as getDictDiff, only forwards to its plural native
 * counterpart.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

public class ConfigurationChange extends RefObject {
	public native static long ConfigurationChange_();
	
	protected ConfigurationChange(long handle) {
		super(handle);	
	}
	
	public ConfigurationChange() { super(ConfigurationChange_()); }
	/**
	 * The merge happens in native code; the argument is another change of the same type.
	 */
	public native void append(ConfigurationChange incremental);
	public native DictDiff[] getDictDiffs();
	public DictDiff[] getDictDiff() {return getDictDiffs();}
	public native FieldDiff[] getFieldDiffs();
	public FieldDiff[] getFieldDiff() {return getFieldDiffs();}
	public native RecognizerProviderProperties getProperties();
	public native IUserSettings getUserSettings();
	public native boolean isResetRequired();
	public native void setDictDiffs(DictDiff[] dictDiffs);
	public void setDictDiff(DictDiff[] dictDiffs) {setDictDiffs(dictDiffs);}
	public native void setFieldDiffs(FieldDiff[] fieldDiffs);
	public void setFieldDiff(FieldDiff[] fieldDiffs) {setFieldDiffs(fieldDiffs);}
	public native void setProperties(RecognizerProviderProperties properties);
	/**
	 * The reset flag is set here and queried through isResetRequired.
	 */
	public native void setReset(boolean reset);
	public native void setUserSettings(IUserSettings userSettings);
}
