/* Stand-in engine (not product code): TopoDurFwd, a TopoState with one loop and forward cost for all insts. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.TopoDurFwd;

public final class TopoDurFwdNatives {
    private TopoDurFwdNatives() {
    }

    static long TopoDurFwd_(String name, int[] insts, float loopCost, float fwdCost) {
        return Handles.add(new TopoState(TopoDurFwd.class, name, insts, 1, loopCost, fwdCost, 0.0F));
    }

    static float getFwdCost(TopoDurFwd self) {
        return Handles.<TopoState>get(self).fwd[0];
    }

    static float getLoopCost(TopoDurFwd self) {
        return Handles.<TopoState>get(self).loop[0];
    }

    static void setFwdCost(TopoDurFwd self, float fwdCost) {
        Handles.<TopoState>get(self).fwd[0] = fwdCost;
    }

    static void setLoopCost(TopoDurFwd self, float loopCost) {
        Handles.<TopoState>get(self).loop[0] = loopCost;
    }
}
