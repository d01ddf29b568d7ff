/* Stand-in for the JSAPI 1.0 API (not product code): a finalized result of a rule grammar. */
package javax.speech.recognition;

public interface FinalRuleResult extends FinalResult {
    ResultToken[] getAlternativeTokens(int nBest);

    int getNumberGuesses();

    RuleGrammar getRuleGrammar(int nBest);

    String getRuleName(int nBest);

    String[] getTags();
}
