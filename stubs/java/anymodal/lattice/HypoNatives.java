/* Stand-in engine (not product code): Hypo, over a HypoState. */
package anymodal.lattice;

import anymodal.Handles;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.lattice.HypoIterator;

public final class HypoNatives {
    private HypoNatives() {
    }

    static HypoIterator begin(Hypo self) {
        return Handles.wrap(HypoIterator.class, new HypoIteratorNatives.Position(Handles.get(self)));
    }

    static int getSize(Hypo self) {
        return Handles.<HypoState>get(self).items.size();
    }

    static boolean isComplete(Hypo self) {
        return Handles.<HypoState>get(self).complete;
    }
}
