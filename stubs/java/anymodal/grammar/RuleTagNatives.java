/* Stand-in engine (not product code): RuleTag, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;

public final class RuleTagNatives {
    private RuleTagNatives() {
    }

    static long RuleTag_(IRule rule, String tag) {
        return Handles.add(new Rules.Tag(Handles.get(rule), tag));
    }
}
