/* Stand-in engine (not product code): IWord, a word's written form, spoken form and pronunciations. */
package anymodal.recognition;

import anymodal.Handles;
import com.talmezo.recognition.IWord;

public final class IWordNatives {
    /** The state of an IWord; prons empty when the word was made without them. */
    public static final class Word {
        public final String written;
        public final String spoken;
        public final String[] prons;

        public Word(String written, String spoken, String[] prons) {
            this.written = written;
            this.spoken = spoken;
            this.prons = (prons == null) ? new String[0] : prons.clone();
        }

        /** Same written and spoken form. */
        public boolean sameForms(Word w) {
            return java.util.Objects.equals(written, w.written) && java.util.Objects.equals(spoken, w.spoken);
        }
    }

    private IWordNatives() {
    }

    static String getWrittenForm(IWord self) {
        return Handles.<Word>get(self).written;
    }

    static String getSpokenForm(IWord self) {
        return Handles.<Word>get(self).spoken;
    }

    static String[] getPronunciations(IWord self) {
        return Handles.<Word>get(self).prons.clone();
    }
}
