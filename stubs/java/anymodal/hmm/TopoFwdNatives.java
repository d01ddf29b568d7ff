/* Stand-in engine (not product code): TopoFwd, a TopoState with one loop and forward cost for all insts. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.TopoFwd;

public final class TopoFwdNatives {
    private TopoFwdNatives() {
    }

    static long TopoFwd_(String name, int[] insts, float loopCost, float fwdCost) {
        return Handles.add(new TopoState(TopoFwd.class, name, insts, 1, loopCost, fwdCost, 0.0F));
    }

    static float getFwdCost(TopoFwd self) {
        return Handles.<TopoState>get(self).fwd[0];
    }

    static float getLoopCost(TopoFwd self) {
        return Handles.<TopoState>get(self).loop[0];
    }

    static void setFwdCost(TopoFwd self, float fwdCost) {
        Handles.<TopoState>get(self).fwd[0] = fwdCost;
    }

    static void setLoopCost(TopoFwd self, float loopCost) {
        Handles.<TopoState>get(self).loop[0] = loopCost;
    }
}
