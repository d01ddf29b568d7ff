/* Stand-in engine (not product code): RuleParse, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.talmezo.grammar.IRule;

public final class RuleParseNatives {
    private RuleParseNatives() {
    }

    static long RuleParse_(RuleName name, IRule rule) {
        return Handles.add(new Rules.Parse(Handles.get(name), Handles.get(rule)));
    }
}
