/* Stand-in engine (not product code): DerivedWords, the list of its derivation rules (AppendingDeriveStringNatives.Rule). */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.base.IInstallableNatives;
import com.jalmevan.xcalibur.recognition.DerivedWords;
import com.jalmevan.xcalibur.recognition.IDeriveString;

import java.util.ArrayList;
import java.util.List;

public final class DerivedWordsNatives {
    /** The state of a DerivedWords. */
    public static final class Rules {
        public final List<Object> rules = new ArrayList<>();
    }

    private DerivedWordsNatives() {
    }

    static long DerivedWords_() {
        return Handles.add(IInstallableNatives.record(new Rules(), DerivedWords.class));
    }

    static void addDerivedClass(DerivedWords self, IDeriveString deriveString) {
        Handles.<Rules>get(self).rules.add(Handles.get(deriveString));
    }
}
