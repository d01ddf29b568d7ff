/* Stand-in engine (not product code): IRuleCount's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleCount;

public final class IRuleCountNatives {
    private IRuleCountNatives() {
    }

    static int getCount(IRuleCount self) {
        return Handles.<Rules.Count>get(self).count;
    }

    static IRule getRule(IRuleCount self) {
        return Rules.wrap(Handles.<Rules.Count>get(self).rule);
    }
}
