/* Stand-in engine (not product code): CompactGrammarParserConfig, a Parsing.Config. */
package anymodal.parser;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import com.jalmevan.xcalibur.parser.CompactGrammarParserConfig;

public final class CompactGrammarParserConfigNatives {
    private CompactGrammarParserConfigNatives() {
    }

    static void makeAllRulesTopLevel(CompactGrammarParserConfig self, boolean topLevel) {
        Handles.<Parsing.Config>get(self).makeAllRulesTopLevel(topLevel);
    }

    static void makeGrammarTopLevel(CompactGrammarParserConfig self, String grammarName, boolean topLevel) {
        Handles.<Parsing.Config>get(self).makeGrammarTopLevel(grammarName, topLevel);
    }

    static void makeRuleTopLevel(CompactGrammarParserConfig self, String ruleName, boolean topLevel) {
        Handles.<Parsing.Config>get(self).makeRuleTopLevel(ruleName, topLevel);
    }
}
