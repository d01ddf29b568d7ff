/*
 * Wraps a natively allocated abbreviation specification. The public constructor gets a handle from
 * AbbreviationSpec_ and hands it to RefObject; abbreviations and ambiguous entries are then added,
 * and mappings are read back per group and action. All state lives on the native side, while the
 * Java class only declares string constants for actions and name prefixes.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.tools.WfnMapping;

public class AbbreviationSpec extends RefObject {
	public native static long AbbreviationSpec_();
	public native void addAbbreviation(String group, String single, String abbreviated, String expanded);
	public native void addAmbiguousAbbrev(String abbrev);
	public native void addAmbiguousExpand(String expanded);
	public native WfnMapping[] getMappingsForGroup(String group, String action);
	public native void setSingularPrefix(String prefix);

	/** Define the actions for abbreviations */
	public static final String ABBREV_ACTION_ABBREVIATE = "abbreviate";
	public static final String ABBREV_ACTION_EXPAND = "expand";

	public AbbreviationSpec() {
		super(AbbreviationSpec_());
	}
	
	/**
	 * Wraps a handle that already exists rather than allocating a new native spec.
	 */
	protected AbbreviationSpec(long handle) {
		super(handle);
	}

	/** Prefixes for abbreviation group and single names */
	public static final String ABBREV_GROUP_PREFIX = "AbbreviationGroup::";
	public static final String ABBREV_SINGLE_PREFIX = "AbbreviationSingle::";
	
}
