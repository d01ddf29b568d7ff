/* Stand-in engine (not product code): ParserFactory, a new robust graph parser. */
package anymodal.nlp;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import com.jalmevan.xcalibur.parser.RobustGraphParser;
import com.talmezo.nlp.IParser;

public final class ParserFactoryNatives {
    private ParserFactoryNatives() {
    }

    static IParser construct() {
        return Handles.wrap(RobustGraphParser.class, new Parsing.Parser());
    }
}
