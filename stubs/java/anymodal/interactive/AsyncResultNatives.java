/* Stand-in engine (not product code): AsyncResult, a Recognition.Result with one alternative. */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.AsyncResultAlternative;

public final class AsyncResultNatives {
    private AsyncResultNatives() {
    }

    static AsyncResultAlternative[] getResultAlternatives(AsyncResult self) {
        return new AsyncResultAlternative[] {Handles.wrap(AsyncResultAlternative.class, Handles.get(self))};
    }

    static long getStartTime(AsyncResult self) {
        return Handles.<Recognition.Result>get(self).startTime;
    }

    static int getResultId(AsyncResult self) {
        return Math.toIntExact(Handles.<Recognition.Result>get(self).id);
    }
}
