/* Stand-in engine (not product code): IAsyncRecognizer's listener registration (see Recognition). */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.interactive.IAsyncRecognizer;

public final class IAsyncRecognizerNatives {
    private IAsyncRecognizerNatives() {
    }

    static void addListener_(IAsyncRecognizer self, RefObject listener) {
        Recognition.Recognizer r = Handles.get(self);
        synchronized (r.bridges) {
            r.bridges.add(Handles.<JavaEventBridge>get(listener));
        }
    }
}
