/* Stand-in engine (not product code): the AME speech control's listener adapter, its state the bridge it fires. */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class AmeSpeechControlListenerJavaAdapterNatives {
    private AmeSpeechControlListenerJavaAdapterNatives() {
    }

    static long AmeSpeechControlListenerJavaAdapter_(JavaEventBridge bridge) {
        return Handles.add(bridge);
    }
}
