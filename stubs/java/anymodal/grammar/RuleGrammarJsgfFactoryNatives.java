/* Stand-in engine (not product code): RuleGrammarJsgfFactory, a new empty grammar put top-level into the set. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammarJsgf;

public final class RuleGrammarJsgfFactoryNatives {
    private RuleGrammarJsgfFactoryNatives() {
    }

    static IRuleGrammarJsgf construct(String grammarName, IGrammarSet grammars) {
        Grammar.Set_ s = Handles.get(grammars);
        Grammar g = new Grammar(grammarName, s.tokens, true);
        s.put(g, true);
        return Handles.wrap(RuleGrammarJsgf.class, g);
    }
}
