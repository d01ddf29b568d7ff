/* Stand-in for the JSAPI 1.0 API (not product code): a rule with a tag attached. */
package javax.speech.recognition;

public class RuleTag extends Rule {
    private final Rule rule;
    private final String tag;

    public RuleTag(Rule rule, String tag) {
        this.rule = rule;
        this.tag = tag;
    }

    public Rule getRule() {
        return rule;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return nested(rule) + " {" + tag + "}";
    }
}
