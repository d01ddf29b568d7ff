/* Stand-in for the JSAPI 1.0 API (not product code): a recognition result. */
package javax.speech.recognition;

public interface Result {
    int UNFINALIZED = 300;
    int ACCEPTED = 301;
    int REJECTED = 302;

    void addResultListener(ResultListener listener);

    void removeResultListener(ResultListener listener);

    ResultToken getBestToken(int nth);

    ResultToken[] getBestTokens();

    ResultToken[] getUnfinalizedTokens();

    Grammar getGrammar();

    int getResultState();

    int numTokens();
}
