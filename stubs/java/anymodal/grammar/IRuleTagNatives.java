/* Stand-in engine (not product code): IRuleTag's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleTag;

public final class IRuleTagNatives {
    private IRuleTagNatives() {
    }

    static IRule getRule(IRuleTag self) {
        return Rules.wrap(Handles.<Rules.Tag>get(self).rule);
    }

    static String getTag(IRuleTag self) {
        return Handles.<Rules.Tag>get(self).tag;
    }
}
