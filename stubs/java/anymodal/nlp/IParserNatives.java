/* Stand-in engine (not product code): IParser, over a Parsing.Parser. */
package anymodal.nlp;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.nlp.IParser;

public final class IParserNatives {
    private IParserNatives() {
    }

    static void setActive(IParser self, boolean active) {
        Handles.<Parsing.Parser>get(self).setActive(active);
    }

    static void setAnnotateParse(IParser self, boolean annotate) {
        Handles.<Parsing.Parser>get(self).setAnnotateParse(annotate);
    }

    static void setDeletionPenalty(IParser self, String name, int penalty) {
        Handles.<Parsing.Parser>get(self).setDeletionPenalty(name, penalty);
    }

    static void setGrammarSet(IParser self, IGrammarSet grammarSet) {
        Handles.<Parsing.Parser>get(self).setGrammarSet(Handles.get(grammarSet));
    }

    static void setInsertionPenalty(IParser self, String name, int penalty) {
        Handles.<Parsing.Parser>get(self).setInsertionPenalty(name, penalty);
    }
}
