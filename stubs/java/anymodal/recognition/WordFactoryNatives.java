/* Stand-in engine (not product code): WordFactory, a new word of the forms given. */
package anymodal.recognition;

import anymodal.Handles;
import com.talmezo.recognition.IWord;

public final class WordFactoryNatives {
    private WordFactoryNatives() {
    }

    static IWord construct(String writtenForm, String spokenForm) {
        return Handles.wrap(IWord.class, new IWordNatives.Word(writtenForm, spokenForm, null));
    }

    static IWord construct(String writtenForm, String spokenForm, String[] pronunciations) {
        return Handles.wrap(IWord.class, new IWordNatives.Word(writtenForm, spokenForm, pronunciations));
    }
}
