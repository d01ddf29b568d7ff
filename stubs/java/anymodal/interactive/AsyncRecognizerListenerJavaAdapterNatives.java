/* Stand-in engine (not product code): the recognizer's listener adapter, its state the bridge it fires. */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class AsyncRecognizerListenerJavaAdapterNatives {
    private AsyncRecognizerListenerJavaAdapterNatives() {
    }

    static long AsyncRecognizerListenerJavaAdapter_(JavaEventBridge bridge) {
        return Handles.add(bridge);
    }
}
