/* Stand-in engine (not product code): FsmGraph, a Parsing.Graph over a parser's vocabulary. */
package anymodal.fsm;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.word.VocabBase;

public final class FsmGraphNatives {
    private FsmGraphNatives() {
    }

    static long FsmGraph_(VocabBase vocab) {
        return Handles.add(new Parsing.Graph(Handles.get(vocab)));
    }

    static void put(FsmGraph self, int from, String symbol, float cost, int to) {
        Handles.<Parsing.Graph>get(self).put(from, symbol, cost, to);
    }

    static void setCost(FsmGraph self, int state, float cost) {
        Handles.<Parsing.Graph>get(self).setCost(state, cost);
    }

    static void setInitial(FsmGraph self, int state) {
        Handles.<Parsing.Graph>get(self).setInitial(state);
    }
}
