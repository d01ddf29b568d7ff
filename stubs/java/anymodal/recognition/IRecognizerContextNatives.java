/* Stand-in engine (not product code): IRecognizerContext, over a RecognizerFactoryNatives.Context state. */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.recognition.RecognizerFactoryNatives.Context;
import com.jalmevan.xcalibur.recognition.DictionaryBase;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IRecognizerContext;

public final class IRecognizerContextNatives {
    private IRecognizerContextNatives() {
    }

    static IDictionary getDictionary(IRecognizerContext self) {
        return Handles.wrap(DictionaryBase.class, Handles.<Context>get(self).dictionary);
    }

    static boolean isActive(IRecognizerContext self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return c.active;
        }
    }

    static void setActive(IRecognizerContext self, boolean active) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            c.active = active;
        }
    }

    static boolean isResultAvailable(IRecognizerContext self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return c.available;
        }
    }

    static boolean isResultFinal(IRecognizerContext self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return c.available && c.fin;
        }
    }

    static float getConfidence(IRecognizerContext self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return c.confidence;
        }
    }

    static int getTokenN(IRecognizerContext self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return c.tokens.length;
        }
    }

    static String getToken(IRecognizerContext self, int i) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return c.tokens[i];
        }
    }
}
