/* Stand-in engine (not product code): RuleGrammar, a Grammar state built in code. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.CFGTokenVocab;
import com.jalmevan.xcalibur.grammar.RuleGrammar;
import com.talmezo.grammar.IRule;

public final class RuleGrammarNatives {
    private RuleGrammarNatives() {
    }

    static long RuleGrammar_(String grammarName, CFGTokenVocab tokenVocab) {
        return Handles.add(new Grammar(grammarName, Handles.get(tokenVocab), false));
    }

    static CFGTokenVocab getTokenVocab(RuleGrammar self) {
        return Handles.wrap(CFGTokenVocab.class, Handles.<Grammar>get(self).tokens);
    }

    static void setEnabled(RuleGrammar self, String ruleName, boolean enabled) {
        Grammar.Def d = Handles.<Grammar>get(self).def(ruleName);
        if (d == null)
            throw new IllegalArgumentException("no rule " + ruleName);
        d.enabled = enabled;
    }

    static void setRule(RuleGrammar self, String ruleName, IRule rule, boolean isPublic) {
        Handles.<Grammar>get(self).setRule(ruleName, Handles.get(rule), isPublic);
    }
}
