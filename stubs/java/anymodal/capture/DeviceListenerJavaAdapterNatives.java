/* Stand-in engine (not product code): the dictation device's listener adapter, its state the bridge it fires. */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class DeviceListenerJavaAdapterNatives {
    private DeviceListenerJavaAdapterNatives() {
    }

    static long DeviceListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(context);
    }
}
