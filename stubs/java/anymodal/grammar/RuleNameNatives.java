/* Stand-in engine (not product code): RuleName, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;

public final class RuleNameNatives {
    private RuleNameNatives() {
    }

    static long RuleName_(String name) {
        return Handles.add(Rules.Name.parse(name));
    }

    static long RuleName_(String packageName, String simpleGrammarName, String simpleRuleName) {
        return Handles.add(new Rules.Name(packageName, simpleGrammarName, simpleRuleName));
    }
}
