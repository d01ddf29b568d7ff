/* Stand-in engine (not product code): RobustGraphParser, over a Parsing.Parser. */
package anymodal.parser;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.parser.RobustGraphParser;
import com.jalmevan.xcalibur.word.VocabBase;
import com.talmezo.grammar.IRuleParse;

public final class RobustGraphParserNatives {
    private RobustGraphParserNatives() {
    }

    static VocabBase getVocab(RobustGraphParser self) {
        return Handles.wrap(VocabBase.class, Handles.<Parsing.Parser>get(self).vocab());
    }

    static IRuleParse parse(RobustGraphParser self, FsmGraph graph) {
        return Handles.<Parsing.Parser>get(self).parse(Handles.get(graph));
    }
}
