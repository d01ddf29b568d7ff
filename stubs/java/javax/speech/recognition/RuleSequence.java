/* Stand-in for the JSAPI 1.0 API (not product code): rules that follow each other. */
package javax.speech.recognition;

public class RuleSequence extends Rule {
    private final Rule[] rules;

    public RuleSequence(Rule[] rules) {
        this.rules = rules;
    }

    public Rule[] getRules() {
        return rules;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rules.length; i++) {
            sb.append(i > 0 ? " " : "").append(nested(rules[i]));
        }
        return sb.toString();
    }
}
