/* Stand-in for the JSAPI 1.0 API (not product code): where and why a grammar failed. */
package javax.speech.recognition;

import java.net.URL;

public class GrammarSyntaxDetail {
    public String grammarName;
    public URL grammarLocation;
    public String ruleName;
    public RuleName importName;
    public int lineNumber;
    public int charNumber;
    public String message;

    public GrammarSyntaxDetail() {
    }

    public GrammarSyntaxDetail(String grammarName, URL grammarLocation, String ruleName,
            RuleName importName, int lineNumber, int charNumber, String message) {
        this.grammarName = grammarName;
        this.grammarLocation = grammarLocation;
        this.ruleName = ruleName;
        this.importName = importName;
        this.lineNumber = lineNumber;
        this.charNumber = charNumber;
        this.message = message;
    }
}
