/* Stand-in for the JSAPI 1.0 API (not product code): a dictation grammar. */
package javax.speech.recognition;

public interface DictationGrammar extends Grammar {
    void addWord(String word);

    void removeWord(String word);

    String[] listAddedWords();

    String[] listRemovedWords();

    void setContext(String preceding, String following);

    void setContext(String[] preceding, String[] following);
}
