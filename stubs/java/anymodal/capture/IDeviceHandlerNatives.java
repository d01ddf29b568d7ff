/* Stand-in engine (not product code): IDeviceHandler, over the device stand-in (Device), which says what each call does. */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.capture.IDeviceHandler;

/**
 * Maps IDeviceHandler calls onto the Device found through Handles, reading or setting its enabled
 * flag, display state and listener bridges under the device's lock; reset stops its recorder
 * before locking.
 */
public final class IDeviceHandlerNatives {
    private IDeviceHandlerNatives() {
    }

    static void setEnabled(IDeviceHandler self, boolean b) {
        Device d = Handles.get(self);
        synchronized (d) {
            d.enabled = b;
        }
    }

    static boolean isEnabled(IDeviceHandler self) {
        Device d = Handles.get(self);
        synchronized (d) {
            return d.enabled;
        }
    }

    static boolean setDisplayState(IDeviceHandler self, int state) {
        Device d = Handles.get(self);
        synchronized (d) {
            d.display = state;
            return d.enabled;
        }
    }

    static void setEnabled(IDeviceHandler self, boolean enabled, int flags) {
        Device d = Handles.get(self);
        synchronized (d) {
            d.enabled = enabled;
            d.enabledFlags = flags;
        }
    }

    static void updateStatus(IDeviceHandler self) {
        Device d = Handles.get(self);
        synchronized (d) {
            d.display = d.recorder.state;
        }
    }

    static void reset(IDeviceHandler self) {
        Device d = Handles.get(self);
        d.recorder.stop();
        d.recorder.stopPlay();
        synchronized (d) {
            d.display = 0;
        }
    }

    static void addDeviceListener_(IDeviceHandler self, RefObject l) {
        Device d = Handles.get(self);
        JavaEventBridge b = Handles.get(l);
        synchronized (d) {
            if (b != null && !d.bridges.contains(b))
                d.bridges.add(b);
        }
    }

    static void removeDeviceListener_(IDeviceHandler self, RefObject l) {
        Device d = Handles.get(self);
        synchronized (d) {
            d.bridges.remove((Object) Handles.get(l));
        }
    }
}
