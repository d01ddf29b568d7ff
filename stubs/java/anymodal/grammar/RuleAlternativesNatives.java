/* Stand-in engine (not product code): RuleAlternatives, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;

public final class RuleAlternativesNatives {
    private RuleAlternativesNatives() {
    }

    static long RuleAlternatives_(IRule[] rules) {
        return Handles.add(new Rules.Alt(Rules.states(rules), null));
    }

    static long RuleAlternatives_(IRule[] rules, float[] weights) {
        return Handles.add(new Rules.Alt(Rules.states(rules), weights));
    }
}
