/* Stand-in engine (not product code): HypoIterator, an item's position in a HypoState. */
package anymodal.lattice;

import anymodal.Handles;
import com.jalmevan.xcalibur.lattice.HypoIterator;

public final class HypoIteratorNatives {
    private HypoIteratorNatives() {
    }

    static final class Position {
        final HypoState hypo;
        int pos;

        Position(HypoState hypo) {
            this.hypo = hypo;
        }
    }

    static int getTo(HypoIterator self) {
        Position p = Handles.get(self);
        if (p.pos >= p.hypo.items.size())
            throw new IllegalStateException("HypoIterator: past the last item");
        return p.hypo.items.get(p.pos).to;
    }

    static boolean isNull(HypoIterator self) {
        Position p = Handles.get(self);
        return p.pos >= p.hypo.items.size();
    }

    static void next(HypoIterator self) {
        Position p = Handles.get(self);
        if (p.pos < p.hypo.items.size())
            p.pos++;
    }
}
