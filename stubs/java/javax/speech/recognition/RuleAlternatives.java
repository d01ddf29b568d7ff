/* Stand-in for the JSAPI 1.0 API (not product code): a choice of rules, optionally weighted. */
package javax.speech.recognition;

public class RuleAlternatives extends Rule {
    private final Rule[] rules;
    private final float[] weights;

    public RuleAlternatives(Rule[] rules) {
        this(rules, null);
    }

    public RuleAlternatives(Rule[] rules, float[] weights) {
        if (weights != null) {
            if (weights.length != rules.length) {
                throw new IllegalArgumentException("weights and rules differ in length");
            }
            for (float w : weights) {
                if (w < 0) {
                    throw new IllegalArgumentException("negative weight " + w);
                }
            }
        }
        this.rules = rules;
        this.weights = weights;
    }

    public Rule[] getRules() {
        return rules;
    }

    public float[] getWeights() {
        return weights;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rules.length; i++) {
            sb.append(i > 0 ? " | " : "");
            if (weights != null) {
                sb.append('/').append(weights[i]).append("/ ");
            }
            sb.append(nested(rules[i]));
        }
        return sb.toString();
    }
}
