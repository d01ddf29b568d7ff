/* Stand-in engine (not product code): IRuleName's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRuleName;

public final class IRuleNameNatives {
    private IRuleNameNatives() {
    }

    static String getGrammarName(IRuleName self) {
        return Handles.<Rules.Name>get(self).grammarName();
    }

    static String getRuleName(IRuleName self) {
        return Handles.<Rules.Name>get(self).full();
    }

    static String getSimpleRuleName(IRuleName self) {
        return Handles.<Rules.Name>get(self).rule;
    }
}
