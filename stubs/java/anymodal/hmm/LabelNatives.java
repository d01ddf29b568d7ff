/* Stand-in engine (not product code): Label, the items of one utterance's LabelState. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelItemIterator;

public final class LabelNatives {
    private LabelNatives() {
    }

    static void addInst(Label self, int frame, int inst) {
        Handles.<LabelState>get(self).addInst(frame, inst);
    }

    static LabelItemIterator begin(Label self) {
        return Handles.wrap(LabelItemIterator.class, new LabelItemIteratorNatives.Position(Handles.get(self)));
    }
}
