/* Stand-in engine (not product code): AsyncResultAlternative, the one alternative of a Recognition.Result:
 * the heard words, certain (confidence 1), detail a JSON object of text, startTime and audioLength (ms).
 * The stand-in recognizer fills no fields and gives final results only: field id and type are "". */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.AsyncResultAlternative;

public final class AsyncResultAlternativeNatives {
    private AsyncResultAlternativeNatives() {
    }

    static String getText(AsyncResultAlternative self) {
        return Handles.<Recognition.Result>get(self).text;
    }

    static String getDetail(AsyncResultAlternative self) {
        return Handles.<Recognition.Result>get(self).detail();
    }

    static float getConfidence(AsyncResultAlternative self) {
        return 1f;
    }

    static String getFieldId(AsyncResultAlternative self) {
        return "";
    }

    static String getFieldType(AsyncResultAlternative self) {
        return "";
    }
}
