/* Stand-in engine (not product code): the capture recorder's listener adapter, its state the bridge it fires. */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class CaptureRecorderListenerJavaAdapterNatives {
    private CaptureRecorderListenerJavaAdapterNatives() {
    }

    static long CaptureRecorderListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(context);
    }
}
