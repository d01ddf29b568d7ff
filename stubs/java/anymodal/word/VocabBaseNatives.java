/* Stand-in engine (not product code): VocabBase, an empty VocabState. */
package anymodal.word;

import anymodal.Handles;

public final class VocabBaseNatives {
    private VocabBaseNatives() {
    }

    static long VocabBase_() {
        return Handles.add(new VocabState());
    }
}
