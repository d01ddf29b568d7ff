/*
 * Stand-in engine (not product code): TrsUtterance, a TrsUtteranceSetNatives.Utterance; toString
 * is its STM line (with origTrans), followed by " => " and trans where they differ.
 */
package anymodal.tools;

import anymodal.Handles;
import com.jalmevan.xcalibur.tools.TrsUtterance;

public final class TrsUtteranceNatives {
    private TrsUtteranceNatives() {
    }

    static String toString(TrsUtterance self) {
        return Handles.get(self).toString();
    }
}
