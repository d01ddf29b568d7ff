/* Stand-in engine (not product code): ReplacementRule, a {source, target} pair. */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.ReplacementRule;

public final class ReplacementRuleNatives {
    private ReplacementRuleNatives() {
    }

    static long ReplacementRule_(String sourceText, String targetText) {
        return Handles.add(new String[] {sourceText, targetText});
    }

    static String getSourceText(ReplacementRule self) {
        return Handles.<String[]>get(self)[0];
    }

    static String getTargetText(ReplacementRule self) {
        return Handles.<String[]>get(self)[1];
    }
}
