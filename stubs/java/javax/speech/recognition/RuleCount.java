/* Stand-in for the JSAPI 1.0 API (not product code): an optional or repeated rule. */
package javax.speech.recognition;

public class RuleCount extends Rule {
    public static final int OPTIONAL = 2;
    public static final int ONCE_OR_MORE = 3;
    public static final int ZERO_OR_MORE = 4;

    private final Rule rule;
    private final int count;

    public RuleCount(Rule rule, int count) {
        if (count != OPTIONAL && count != ONCE_OR_MORE && count != ZERO_OR_MORE) {
            throw new IllegalArgumentException("bad count " + count);
        }
        this.rule = rule;
        this.count = count;
    }

    public Rule getRule() {
        return rule;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        if (count == OPTIONAL) {
            return "[" + rule + "]";
        }
        return nested(rule) + (count == ONCE_OR_MORE ? "+" : "*");
    }
}
