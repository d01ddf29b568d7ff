/* Stand-in for the JSAPI 1.0 API (not product code): a rule reference, [package.][grammar.]rule. */
package javax.speech.recognition;

public class RuleName extends Rule {
    public static final RuleName NULL = new RuleName("NULL");
    public static final RuleName VOID = new RuleName("VOID");

    private final String ruleName;
    private final String packageName;
    private final String simpleGrammarName;
    private final String simpleRuleName;

    public RuleName(String ruleName) {
        if (ruleName.startsWith("<") && ruleName.endsWith(">") && ruleName.length() > 1) {
            ruleName = ruleName.substring(1, ruleName.length() - 1);
        }
        this.ruleName = ruleName;
        int r = ruleName.lastIndexOf('.');
        simpleRuleName = ruleName.substring(r + 1);
        if (r < 0) {
            packageName = null;
            simpleGrammarName = null;
        } else {
            String grammar = ruleName.substring(0, r);
            int g = grammar.lastIndexOf('.');
            simpleGrammarName = grammar.substring(g + 1);
            packageName = g < 0 ? null : grammar.substring(0, g);
        }
    }

    public RuleName(String packageName, String simpleGrammarName, String simpleRuleName) {
        this.packageName = packageName;
        this.simpleGrammarName = simpleGrammarName;
        this.simpleRuleName = simpleRuleName;
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {packageName, simpleGrammarName, simpleRuleName}) {
            if (part != null) {
                sb.append(sb.length() > 0 ? "." : "").append(part);
            }
        }
        ruleName = sb.toString();
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSimpleGrammarName() {
        return simpleGrammarName;
    }

    public String getSimpleRuleName() {
        return simpleRuleName;
    }

    @Override
    public String toString() {
        return "<" + ruleName + ">";
    }
}
