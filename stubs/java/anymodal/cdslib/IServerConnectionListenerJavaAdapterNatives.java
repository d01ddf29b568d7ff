/* Stand-in engine (not product code): the connection's listener adapter, its state the bridge it fires. */
package anymodal.cdslib;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class IServerConnectionListenerJavaAdapterNatives {
    private IServerConnectionListenerJavaAdapterNatives() {
    }

    static long IServerConnectionListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(context);
    }
}
