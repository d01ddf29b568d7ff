/* Stand-in engine (not product code): IRuleAlternatives's accessors. */
package anymodal.grammar;

import anymodal.Handles;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;

public final class IRuleAlternativesNatives {
    private IRuleAlternativesNatives() {
    }

    static IRule[] getRules(IRuleAlternatives self) {
        return Rules.wrap(Handles.<Rules.Alt>get(self).rules);
    }

    static float[] getWeights(IRuleAlternatives self) {
        float[] weights = Handles.<Rules.Alt>get(self).weights;
        return (weights == null) ? null : weights.clone();
    }

    static void setRules(IRuleAlternatives self, IRule[] rules) {
        Rules.Alt a = Handles.get(self);
        if (a.weights != null && a.weights.length != rules.length)
            throw new IllegalArgumentException(rules.length + " rules for " + a.weights.length + " weights");
        a.rules = Rules.states(rules);
    }
}
