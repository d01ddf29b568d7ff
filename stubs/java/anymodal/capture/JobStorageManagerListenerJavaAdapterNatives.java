/* Stand-in engine (not product code): the capture listener adapter JobStorageManagerListenerJavaAdapter, its state the bridge it fires. */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class JobStorageManagerListenerJavaAdapterNatives {
    private JobStorageManagerListenerJavaAdapterNatives() {
    }

    static long JobStorageManagerListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(context);
    }
}
