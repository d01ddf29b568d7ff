/* Stand-in engine (not product code): RuleSequence, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;

public final class RuleSequenceNatives {
    private RuleSequenceNatives() {
    }

    static long RuleSequence_(IRule[] rules) {
        return Handles.add(new Rules.Seq(Rules.states(rules)));
    }
}
