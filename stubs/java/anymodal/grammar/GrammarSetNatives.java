/* Stand-in engine (not product code): GrammarSet, a Grammar.Set_ state; commit checks that the rule references resolve. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.CFGTokenVocab;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.talmezo.grammar.IRuleGrammar;

public final class GrammarSetNatives {
    private GrammarSetNatives() {
    }

    static long GrammarSet_() {
        return Handles.add(new Grammar.Set_(new Grammar.Vocab()));
    }

    static boolean contains(GrammarSet self, String grammarName) {
        return Handles.<Grammar.Set_>get(self).grammars.containsKey(grammarName);
    }

    static CFGTokenVocab getTokenVocab(GrammarSet self) {
        return Handles.wrap(CFGTokenVocab.class, Handles.<Grammar.Set_>get(self).tokens);
    }

    static boolean isTopLevel(GrammarSet self, String grammarName) {
        return Handles.<Grammar.Set_>get(self).topLevel.contains(grammarName);
    }

    static void putGrammar(GrammarSet self, IRuleGrammar grammar, boolean topLevel) {
        Handles.<Grammar.Set_>get(self).put(Handles.get(grammar), topLevel);
    }

    static void commit(GrammarSet self) {
        Grammar.Set_ set = Handles.get(self);
        for (Grammar g : set.grammars.values())
            for (Grammar.Def d : g.rules.values())
                Rules.walk(d.rule, r -> {
                    if (r instanceof Rules.Name && g.resolve((Rules.Name) r, set) == null)
                        throw new IllegalStateException("grammar " + g.name + ": no rule <" + ((Rules.Name) r).full() + ">");
                });
    }
}
