/* Stand-in engine (not product code): CFGTokenVocab, over a Grammar.Vocab state. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.CFGTokenVocab;

public final class CFGTokenVocabNatives {
    private CFGTokenVocabNatives() {
    }

    static int getSize(CFGTokenVocab self) {
        return Handles.<Grammar.Vocab>get(self).words.size();
    }

    static String getWord(CFGTokenVocab self, int index) {
        return Handles.<Grammar.Vocab>get(self).words.get(index);
    }
}
