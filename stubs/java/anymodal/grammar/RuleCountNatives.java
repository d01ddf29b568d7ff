/* Stand-in engine (not product code): RuleCount, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;

public final class RuleCountNatives {
    private RuleCountNatives() {
    }

    static long RuleCount_(IRule rule, int count) {
        return Handles.add(new Rules.Count(Handles.get(rule), count));
    }
}
