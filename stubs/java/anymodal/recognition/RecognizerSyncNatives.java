/*
 * Stand-in engine (not product code): RecognizerSync, over the RecognizerFactoryNatives.Engine of
 * an IRecognizer: the same contexts, and its EngineAcoustic. No product code hands one out; a host
 * takes the one behind an IRecognizer with of(recognizer).
 */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.recognition.RecognizerFactoryNatives.Engine;
import com.jalmevan.xcalibur.recognition.EngineAcoustic;
import com.jalmevan.xcalibur.recognition.RecognizerSync;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContext;

public final class RecognizerSyncNatives {
    private RecognizerSyncNatives() {
    }

    /** The synchronous recognizer of the engine behind recognizer (same handle). */
    public static RecognizerSync of(IRecognizer recognizer) {
        return Handles.wrap(RecognizerSync.class, Handles.<Engine>get(recognizer));
    }

    static IRecognizerContext[] getContexts(RecognizerSync self) {
        Engine e = Handles.get(self);
        synchronized (e) {
            return IRecognizerNatives.wrap(e.contexts);
        }
    }

    static EngineAcoustic getEngineAcoustic(RecognizerSync self) {
        return Handles.wrap(EngineAcoustic.class, Handles.<Engine>get(self).acoustic);
    }
}
