/* Stand-in engine (not product code): the capture listener adapter EditStreamLiveUploadActionListenerJavaAdapter, its state the bridge it fires. */
package anymodal.capture;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.JavaEventBridge;

public final class EditStreamLiveUploadActionListenerJavaAdapterNatives {
    private EditStreamLiveUploadActionListenerJavaAdapterNatives() {
    }

    static long EditStreamLiveUploadActionListenerJavaAdapter_(JavaEventBridge context) {
        return Handles.add(context);
    }
}
