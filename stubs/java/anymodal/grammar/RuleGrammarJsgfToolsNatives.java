/* Stand-in engine (not product code): RuleGrammarJsgfTools, the JSGF expansion parser and printer. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;

import java.io.IOException;

import javax.speech.recognition.GrammarException;

public final class RuleGrammarJsgfToolsNatives {
    private RuleGrammarJsgfToolsNatives() {
    }

    static IRule ruleForJsgf(String jsgf) throws IOException, GrammarException {
        return Rules.wrap(Jsgf.parseRule(jsgf));
    }

    static String toJsgfString(IRule rule) {
        return Rules.jsgf(Handles.get(rule));
    }
}
