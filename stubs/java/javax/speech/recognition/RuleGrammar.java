/* Stand-in for the JSAPI 1.0 API (not product code): a grammar of rules (JSGF). */
package javax.speech.recognition;

public interface RuleGrammar extends Grammar {
    void addImport(RuleName importName);

    void removeImport(RuleName importName);

    RuleName[] listImports();

    void deleteRule(String ruleName);

    Rule getRule(String ruleName);

    Rule getRuleInternal(String ruleName);

    void setRule(String ruleName, Rule rule, boolean isPublic);

    String[] listRuleNames();

    boolean isEnabled(String ruleName);

    void setEnabled(String ruleName, boolean enabled);

    void setEnabled(String[] ruleNames, boolean enabled);

    boolean isRulePublic(String ruleName);

    RuleParse parse(String text, String ruleName) throws GrammarException;

    RuleParse parse(String[] tokens, String ruleName) throws GrammarException;

    RuleParse parse(FinalRuleResult finalRuleResult, int nBest, String ruleName)
            throws GrammarException;

    RuleName resolve(RuleName ruleName) throws GrammarException;

    Rule ruleForJSGF(String text) throws GrammarException;

    String toString();
}
