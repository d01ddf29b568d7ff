/* Stand-in for the JSAPI 1.0 API (not product code): a grammar of a recognizer. */
package javax.speech.recognition;

public interface Grammar {
    int RECOGNIZER_FOCUS = 900;
    int RECOGNIZER_MODAL = 901;
    int GLOBAL = 902;

    void addGrammarListener(GrammarListener listener);

    void removeGrammarListener(GrammarListener listener);

    void addResultListener(ResultListener listener);

    void removeResultListener(ResultListener listener);

    int getActivationMode();

    void setActivationMode(int mode);

    String getName();

    Recognizer getRecognizer();

    boolean isActive();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
