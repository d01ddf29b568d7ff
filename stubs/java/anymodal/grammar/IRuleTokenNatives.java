/* Stand-in engine (not product code): IRuleToken's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRuleToken;

public final class IRuleTokenNatives {
    private IRuleTokenNatives() {
    }

    static String getText(IRuleToken self) {
        return Handles.<Rules.Token>get(self).text;
    }
}
