/* Stand-in engine (not product code): IGrammarSet, over a Grammar.Set_ state. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammar;

public final class IGrammarSetNatives {
    private IGrammarSetNatives() {
    }

    static IGrammarSet copy(IGrammarSet self) {
        Grammar.Set_ s = Handles.get(self);
        Grammar.Set_ c = new Grammar.Set_(s.tokens);
        c.grammars.putAll(s.grammars);
        c.topLevel.addAll(s.topLevel);
        return Handles.wrap(GrammarSet.class, c);
    }

    static IRuleGrammar getGrammar(IGrammarSet self, String name) {
        Grammar g = Handles.<Grammar.Set_>get(self).grammars.get(name);
        return (g == null) ? null : IRuleGrammarNatives.wrap(g);
    }

    static String[] listGrammars(IGrammarSet self) {
        return Handles.<Grammar.Set_>get(self).grammars.keySet().toArray(new String[0]);
    }

    static String[] listTopLevelGrammars(IGrammarSet self) {
        return Handles.<Grammar.Set_>get(self).topLevel.toArray(new String[0]);
    }

    /** A grammar top-level in either set stays top-level. */
    static void merge(IGrammarSet self, IGrammarSet other) {
        Grammar.Set_ s = Handles.get(self);
        Grammar.Set_ o = Handles.get(other);
        o.tokens.words.forEach(s.tokens::add);
        o.grammars.values().forEach(g -> s.put(g, s.topLevel.contains(g.name) || o.topLevel.contains(g.name)));
    }

    static void removeGrammar(IGrammarSet self, String name) {
        Grammar.Set_ s = Handles.get(self);
        s.grammars.remove(name);
        s.topLevel.remove(name);
    }
}
