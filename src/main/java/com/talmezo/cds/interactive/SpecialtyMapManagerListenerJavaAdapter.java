package com.talmezo.cds.interactive;

/** This class is used as an adapter that forwards specialty map availability events
 * from C++ to Java through a JavaEventBridge.
 * 
 * Note that you need to call the triggerAll method upon adding a listener to receive
 * events for maps that are already present on the local system.
 */

public class SpecialtyMapManagerListenerJavaAdapter extends com.jalmevan.xcalibur.itf.RefObject {

    /** Calling this method requests that an event be thrown immediately for each locale, if that locale's map is present on the local system.
     */
    public native void triggerAll();

    /** Fallback Constructor */
    protected SpecialtyMapManagerListenerJavaAdapter(long refObj) {
        // Wraps an existing native adapter given by its handle.
        super(refObj);
    }

    /**
     * Events raised on the native side are forwarded to Java through the given bridge.
     */
    public SpecialtyMapManagerListenerJavaAdapter(com.jalmevan.xcalibur.util.JavaEventBridge bridge) {
        super(SpecialtyMapManagerListenerJavaAdapter_(bridge));
    }

    /**
     * Builds the native adapter for the bridge and returns its handle.
     */
    public static native long SpecialtyMapManagerListenerJavaAdapter_(com.jalmevan.xcalibur.util.JavaEventBridge bridge);
};
