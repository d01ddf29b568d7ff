package com.talmezo.cds.interactive;

/**
 * This class contains all information about the specialty codes a user can choose when
 * beginning document authoring.
 */
public class SpecialtyMap extends com.jalmevan.xcalibur.itf.RefObject
{
	
	/** Fallback constructor */
	protected SpecialtyMap(long refObj) {
		// Wraps an existing native map given by its handle.
		super(refObj);
	}
	
	/** 
	 * Returns the default local specialty map provided as a local file
	 */
	public static SpecialtyMap getDefaultMap (final String locale) 
	{
		// Always uses the code version of the running client.
		return SpecialtyMapsByLanguageAndVersion.getDefaultMap(com.talmezo.cds.cdslib.CodeVersion.getCodeVersion(), locale);
	}

	/**
	 * Returns the specialty map from the specified storage manager 
	 */
	public static SpecialtyMap getMap(IStorageManager storageManager, final String locale) 
	{
		// Same lookup as the default map, but reads from the given storage manager.
		return SpecialtyMapsByLanguageAndVersion.getMapForLocaleAndVersion(storageManager, locale, com.talmezo.cds.cdslib.CodeVersion.getCodeVersion());
	};
	
	/**
	 * Returns true if the domain identifier is part of this specialty map and is valid for that specialty.
	 */
	public boolean isDomainValid (String domain) 
	{
		// Delegates to the versioned check with the running client's code version.
		return SpecialtyMapsByLanguageAndVersion.isDomainValid(this, domain, com.talmezo.cds.cdslib.CodeVersion.getCodeVersion());
	}

	/**
	 * Returns the specialty keys (i.e. GEN) of this map.
	 */
	public native String[] getKeys(); 

	/**
	 * Returns the display (i.e. General) associated with the specialty key.
	 */
	public native String getDisplay(String key); 

	/**
	 * Returns true if the key is part of this map.
	 */
	public native boolean containsKey(String key); 
	
	/**
	 * Returns the domain stored under the given specialty key.
	 */
	public native String getDomain (String key);
}
