/* Stand-in engine (not product code): AsyncResultAlternative, the one alternative of a Recognition.Result:
 * the heard words, certain (confidence 1), detail a JSON object of the tag values of a grammar result,
 * text, startTime and audioLength (ms). Field id and type: the grammar field's name and "GRAMMAR", or ""
 * and "" for dictation. The stand-in recognizer gives final results only. */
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
        return Handles.<Recognition.Result>get(self).fieldId;
    }

    static String getFieldType(AsyncResultAlternative self) {
        return Handles.<Recognition.Result>get(self).fieldType;
    }
}
