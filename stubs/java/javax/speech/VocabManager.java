/* Stand-in for the JSAPI 1.0 API (not product code): manages the words an engine knows. */
package javax.speech;

public interface VocabManager {
    void addWord(Word w);

    void addWords(Word[] w);

    Word[] getWords(String text);

    Word[] listProblemWords();

    void removeWord(Word w);

    void removeWords(Word[] w);
}
