/*
 * Stand-in engine (not product code): FsmGrammarSet, the word automaton of the enabled public rules
 * of the top-level grammars (the parser's automaton, Parsing.Automaton): per state its edges, each
 * to a state with a word or, when the word is null, none (epsilon); a start and an end state.
 */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.word.Vocab;

import java.util.ArrayList;
import java.util.List;

public final class FsmGrammarSetNatives {
    private FsmGrammarSetNatives() {
    }

    /** The state of an FsmGrammarSet. */
    public static final class Fsm {
        public final int start;
        public final int end;
        /** Per state, the states its edges lead to and their words (null: epsilon). */
        public final int[][] to;
        public final String[][] words;
        final Object vocab;

        Fsm(Parsing.Automaton a, Object vocab) {
            start = a.start;
            end = a.end;
            to = new int[a.edges.size()][];
            words = new String[a.edges.size()][];
            for (int q = 0; q < to.length; q++) {
                List<Parsing.Edge> e = a.edges.get(q);
                to[q] = new int[e.size()];
                words[q] = new String[e.size()];
                for (int i = 0; i < e.size(); i++) {
                    to[q][i] = e.get(i).to();
                    words[q][i] = e.get(i).symbol();
                }
            }
            this.vocab = vocab;
        }
    }

    static long FsmGrammarSet_(GrammarSet grammarSet, Vocab vocab) {
        Grammar.Set_ set = Handles.get(grammarSet);
        List<String> rules = new ArrayList<>();
        for (String r : Parsing.startRules(set, null)) {
            Rules.Name n = Rules.Name.parse(r);
            if (set.grammars.get(n.grammarName()).rules.get(n.rule).enabled)
                rules.add(r);
        }
        return Handles.add(new Fsm(new Parsing.Automaton(set, rules), Handles.get(vocab)));
    }
}
