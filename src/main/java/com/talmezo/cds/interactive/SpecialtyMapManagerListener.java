package com.talmezo.cds.interactive;

/**
 * Listener interface for being notified when a specialty map becomes available.
 */
public interface SpecialtyMapManagerListener {
    /**
     * Called with the manager that found the map and the locale whose map became available.
     */
    public void specialtyMapAvailable(SpecialtyMapManager SpecialtyMapManager, String locale);
}
