/* Stand-in engine (not product code): IRuleGrammar, over a Grammar state. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.RuleGrammar;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.IRuleName;

public final class IRuleGrammarNatives {
    private IRuleGrammarNatives() {
    }

    /** The wrapper of a grammar state: a RuleGrammarJsgf for JSGF grammars, else a RuleGrammar. */
    static IRuleGrammar wrap(Grammar g) {
        Class<? extends IRuleGrammar> type = (g == null || g.jsgf) ? RuleGrammarJsgf.class : RuleGrammar.class;
        return Handles.wrap(type, g);
    }

    static boolean isEnabled(IRuleGrammar self) {
        return Handles.<Grammar>get(self).rules.values().stream().anyMatch(d -> d.enabled);
    }

    static IRuleName resolve(IRuleGrammar self, IRuleName name, IGrammarSet grammars) {
        return Handles.wrap(RuleName.class, Handles.<Grammar>get(self).resolve(Handles.get(name), Handles.get(grammars)));
    }
}
