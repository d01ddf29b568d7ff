/* Stand-in engine (not product code): LabelItemIterator, an item's position in a LabelState. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.LabelItemIterator;

public final class LabelItemIteratorNatives {
    private LabelItemIteratorNatives() {
    }

    static final class Position {
        final LabelState label;
        int pos;

        Position(LabelState label) {
            this.label = label;
        }

        LabelState.Item item() {
            if (pos >= label.items.size())
                throw new IllegalStateException("LabelItemIterator: past the last item");
            return label.items.get(pos);
        }
    }

    static int getFrame(LabelItemIterator self) {
        return Handles.<Position>get(self).item().frame;
    }

    static int getInst(LabelItemIterator self) {
        return Handles.<Position>get(self).item().inst;
    }

    static String getInstName(LabelItemIterator self) {
        Position p = Handles.get(self);
        return p.label.insts.name(p.item().inst);
    }

    static int getWord(LabelItemIterator self) {
        return Handles.<Position>get(self).item().word;
    }

    static boolean isNull(LabelItemIterator self) {
        Position p = Handles.get(self);
        return p.pos >= p.label.items.size();
    }

    static boolean isWordBoundary(LabelItemIterator self) {
        return Handles.<Position>get(self).item().wordStart;
    }

    static void nextInst(LabelItemIterator self) {
        Position p = Handles.get(self);
        if (p.pos < p.label.items.size())
            p.pos++;
    }

    static void nextWord(LabelItemIterator self) {
        Position p = Handles.get(self);
        if (p.pos < p.label.items.size())
            do
                p.pos++;
            while (p.pos < p.label.items.size() && !p.label.items.get(p.pos).wordStart);
    }
}
