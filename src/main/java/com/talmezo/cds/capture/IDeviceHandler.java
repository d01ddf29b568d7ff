/*
 * Wraps a native device handler that can be enabled, given a display state, reset and asked to
 * update its status, with device events forwarded to Java listeners. Listener wiring is lazy: the
 * first addDeviceListener builds the bridge and a DeviceListenerJavaAdapter and registers that
 * adapter natively. Finalize clears the bridge.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public class IDeviceHandler extends RefObject
{
    protected IDeviceHandler(long handle) { super(handle); }

    public native void setEnabled(boolean b);

    public native boolean isEnabled();

    /**
     * Unlike the setters around it, this one returns a boolean, and it takes the display state as
     * a plain int.
     */
    public native boolean setDisplayState(int i);

    public native void setEnabled(boolean b, int i);

    public native void updateStatus();

    public native void reset();
    
    public void addDeviceListener(IDeviceListener l)
    {
        if (eventBridge_ == null)
        {
            eventBridge_ = new JavaEventBridge();
            eventAdapter_ = new DeviceListenerJavaAdapter(eventBridge_);

            addDeviceListener_(eventAdapter_);
        }

        eventBridge_.addListener(l);
    }

    public void removeDeviceListener(IDeviceListener l)
    {
        if (eventBridge_ == null) return;
        eventBridge_.removeListener(l);
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (eventBridge_ != null) eventBridge_.removeAllListeners();
        super.finalize();
    }

    private native void addDeviceListener_(RefObject l);

    private native void removeDeviceListener_(RefObject l);

    private DeviceListenerJavaAdapter eventAdapter_ = null;
    private JavaEventBridge eventBridge_ = null;
}
