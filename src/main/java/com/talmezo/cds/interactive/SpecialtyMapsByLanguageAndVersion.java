package com.talmezo.cds.interactive;

/**
 * Container of specialty maps keyed by locale and code version, backed by a native object.
 */
public class SpecialtyMapsByLanguageAndVersion extends com.jalmevan.xcalibur.itf.RefObject
{
    /**
     * Reads the default map for the locale and code version from a local file on the native side.
     */
    public static native SpecialtyMap getDefaultMap(com.talmezo.cds.cdslib.CodeVersion codeVersion, String locale);	
	public static native SpecialtyMap getMapForLocaleAndVersion(IStorageManager storageManager, final String locale, com.talmezo.cds.cdslib.CodeVersion codeVersion);

	/**
	 * Writes the versioned specialty maps of the given locale to the storage manager
	 */
	public native void writeVersionedMapsForLocale(IStorageManager storageManager, String language);

	/**
	 * Returns all languages contained in this container
	 */
	public native String[] getAllLanguages();

	/**
	 * Number of maps in this container.
	 */
	public native long size();
	
	/** Fallback Constructor */
	protected SpecialtyMapsByLanguageAndVersion(long refObj) {
		// Wraps an existing native container given by its handle.
		super(refObj);
	}

	/** Constructor that constructs the C++ SpecialtyMapsByLanguageAndVersion and passes it up */
    public static native long SpecialtyMapsByLanguageAndVersion_();
	/**
	 * Creates a new native container, which starts empty of maps until filled on the native side.
	 */
	public SpecialtyMapsByLanguageAndVersion() {
		super(SpecialtyMapsByLanguageAndVersion_());
	}
	
	/** Retrieves the specialty map corresponding to the locale and version code from the container */
	public native SpecialtyMap getMapForLocaleAndVersionFromContainer(String locale, com.talmezo.cds.cdslib.CodeVersion codeVersion);
	
	/**
	 * Returns true if the domainIdentifier is part of this specialty map and is valid for that specialty.
	 *
	 * @return Is the domain valid
	 */
	public static boolean isDomainValid(SpecialtyMap map, String domainIdentifier) {
		//give the Java layer a centralized abstraction point for a single code version
		return isDomainValid( map, domainIdentifier, com.talmezo.cds.cdslib.CodeVersion.getCodeVersion());	
	}	
	
	/**
	 * Returns true if the domainIdentifier is valid in the map for the given code version.
	 */
	public static native boolean isDomainValid(SpecialtyMap map,String domainIdentifier, com.talmezo.cds.cdslib.CodeVersion codeVersion);
}
