/* Stand-in engine (not product code): IAsyncRecognizer's listener registration and grammar fields (see Recognition, GrammarFields). */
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

    /** A field added again is replaced and comes last in the order fields are tried; it is enabled. */
    static void addGrammar(IAsyncRecognizer self, String fieldName, String jsgf) {
        if (fieldName == null || jsgf == null)
            throw new IllegalArgumentException("addGrammar: field name and grammar required");
        GrammarFields.Field f = GrammarFields.load(fieldName, jsgf);
        Recognition.Recognizer r = Handles.get(self);
        synchronized (r) {
            r.fields.remove(fieldName);
            r.fields.put(fieldName, f);
        }
    }

    /** Removing a field that is not there does nothing. */
    static void removeGrammar(IAsyncRecognizer self, String fieldName) {
        Recognition.Recognizer r = Handles.get(self);
        synchronized (r) {
            r.fields.remove(fieldName);
        }
    }

    /** Enabling or disabling a field that is not there does nothing. */
    static void setFieldEnabled(IAsyncRecognizer self, String fieldName, boolean enabled) {
        Recognition.Recognizer r = Handles.get(self);
        synchronized (r) {
            GrammarFields.Field f = r.fields.get(fieldName);
            if (f != null)
                f.enabled = enabled;
        }
    }
}
