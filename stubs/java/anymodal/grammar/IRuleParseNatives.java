/* Stand-in engine (not product code): IRuleParse's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.IRuleParse;

public final class IRuleParseNatives {
    private IRuleParseNatives() {
    }

    static IRule getRule(IRuleParse self) {
        return Rules.wrap(Handles.<Rules.Parse>get(self).rule);
    }

    static IRuleName getRuleName(IRuleParse self) {
        return Handles.wrap(RuleName.class, Handles.<Rules.Parse>get(self).name);
    }
}
