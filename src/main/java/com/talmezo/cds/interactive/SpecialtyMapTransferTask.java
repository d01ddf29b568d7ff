/*
 * Fetches the versioned specialty-map container for a locale over a server connection and selects
 * the map for the current client code version, returning null when no container arrives or the
 * selection throws.
 */
package com.talmezo.cds.interactive;

public class SpecialtyMapTransferTask extends TransferTask {

	

	/**
	 * Reads a specialty map for the given locale from CDS
	 */
	public static SpecialtyMap getMapFromCds(com.talmezo.cds.cdslib.IServerConnection serverConnection, String localeName)
	{
		SpecialtyMap result = null;

		// A null container skips the lookup, so the method returns null.
		SpecialtyMapsByLanguageAndVersion specialtyMaps = getVersionedMapsFromCds(serverConnection, localeName);
		if(specialtyMaps != null)
		{
			com.talmezo.cds.cdslib.CodeVersion codeVersion = com.talmezo.cds.cdslib.CodeVersion.getCodeVersion();
            // Both caught exceptions are only reported on standard error, so callers see null
            // rather than an exception.
            try {
                result = specialtyMaps.getMapForLocaleAndVersionFromContainer(localeName, codeVersion);
            } catch (IllegalArgumentException e) {
                System.err.println("Need non-null AMCC client code version.");
            } catch (IllegalStateException e) {
                System.err.println("Map of locale " + localeName + " and AMCC code version " + codeVersion.toString() + " was unavailable somehow.");
            }
		}
		return result;
	}

	/** Fetches the versioned specialty maps for the given key from CDS. */
	public static native  SpecialtyMapsByLanguageAndVersion getVersionedMapsFromCds(com.talmezo.cds.cdslib.IServerConnection serverConnection, String key);

	/**
	 * Fallback constructor
	 */
	protected SpecialtyMapTransferTask(long refObj) {
		super(refObj);
	}
}
