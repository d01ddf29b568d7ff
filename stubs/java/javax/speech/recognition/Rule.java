/* Stand-in for the JSAPI 1.0 API (not product code): base class of the rule tree. */
package javax.speech.recognition;

public abstract class Rule {
    // JSGF text of r, in parentheses when it is a sequence or alternatives.
    static String nested(Rule r) {
        boolean group = r instanceof RuleSequence || r instanceof RuleAlternatives;
        return group ? "(" + r + ")" : String.valueOf(r);
    }
}
