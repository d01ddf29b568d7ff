/* Stand-in engine (not product code): GrammarSetFactory, a new empty grammar set. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.talmezo.grammar.IGrammarSet;

public final class GrammarSetFactoryNatives {
    private GrammarSetFactoryNatives() {
    }

    static IGrammarSet construct() {
        return Handles.wrap(GrammarSet.class, new Grammar.Set_(new Grammar.Vocab()));
    }
}
