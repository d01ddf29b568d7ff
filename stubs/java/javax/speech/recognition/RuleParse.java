/* Stand-in for the JSAPI 1.0 API (not product code): the parse of a text against a named rule. */
package javax.speech.recognition;

public class RuleParse extends Rule {
    private final RuleName ruleName;
    private final Rule rule;

    public RuleParse(RuleName ruleName, Rule rule) {
        this.ruleName = ruleName;
        this.rule = rule;
    }

    public RuleName getRuleName() {
        return ruleName;
    }

    public Rule getRule() {
        return rule;
    }

    @Override
    public String toString() {
        return "(" + ruleName + " = " + rule + ")";
    }
}
