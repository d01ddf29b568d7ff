/* Stand-in engine (not product code): RuleToken, a new rule state. */
package anymodal.grammar;

import anymodal.Handles;

public final class RuleTokenNatives {
    private RuleTokenNatives() {
    }

    static long RuleToken_(String text) {
        return Handles.add(new Rules.Token(text));
    }
}
