/* Stand-in engine (not product code): IRuleSequence's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleSequence;

public final class IRuleSequenceNatives {
    private IRuleSequenceNatives() {
    }

    static IRule[] getRules(IRuleSequence self) {
        return Rules.wrap(Handles.<Rules.Seq>get(self).rules);
    }

    static void setRules(IRuleSequence self, IRule[] rules) {
        Handles.<Rules.Seq>get(self).rules = Rules.states(rules);
    }
}
