/* Stand-in engine (not product code): Topo, a topology's name and insts from its TopoState. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.Topo;

public final class TopoNatives {
    private TopoNatives() {
    }

    static int[] getInsts(Topo self) {
        return Handles.<TopoState>get(self).insts.clone();
    }

    static String getName(Topo self) {
        return Handles.<TopoState>get(self).name;
    }
}
