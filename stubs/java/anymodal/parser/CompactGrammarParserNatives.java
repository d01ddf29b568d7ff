/* Stand-in engine (not product code): CompactGrammarParser, the grammar set it parses with. */
package anymodal.parser;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.parser.CompactGrammarParser;
import com.jalmevan.xcalibur.parser.CompactGrammarParserConfig;
import com.talmezo.grammar.IRuleParse;

public final class CompactGrammarParserNatives {
    private CompactGrammarParserNatives() {
    }

    static long CompactGrammarParser_(GrammarSet grammars) {
        return Handles.add(new Object[] { Handles.get(grammars) });
    }

    static CompactGrammarParserConfig getDefaultParserConfig(CompactGrammarParser self) {
        return Handles.wrap(CompactGrammarParserConfig.class, new Parsing.Config(Handles.<Object[]>get(self)[0]));
    }

    static IRuleParse parse(CompactGrammarParser self, String[] tokens, CompactGrammarParserConfig config) {
        return Handles.<Parsing.Config>get(config).parse(tokens);
    }
}
