/* Stand-in engine (not product code): the capture listener adapter JobListenerJavaAdapter, its state the bridge it fires. */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class JobListenerJavaAdapterNatives {
    private JobListenerJavaAdapterNatives() {
    }

    static long JobListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(context);
    }
}
