/* Stand-in engine (not product code): TopoDurSkip, a TopoState with loop, forward and skip costs per inst. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.TopoDurSkip;

public final class TopoDurSkipNatives {
    private TopoDurSkipNatives() {
    }

    static long TopoDurSkip_(String name, int[] insts, float loopCost, float fwdCost, float skipCost) {
        return Handles.add(new TopoState(TopoDurSkip.class, name, insts, insts.length, loopCost, fwdCost, skipCost));
    }

    static float getFwdCost(TopoDurSkip self, int item) {
        return Handles.<TopoState>get(self).fwd[item];
    }

    static float getLoopCost(TopoDurSkip self, int item) {
        return Handles.<TopoState>get(self).loop[item];
    }

    static float getSkipCost(TopoDurSkip self, int item) {
        return Handles.<TopoState>get(self).skip[item];
    }

    static void setFwdCost(TopoDurSkip self, int item, float fwdCost) {
        Handles.<TopoState>get(self).fwd[item] = fwdCost;
    }

    static void setLoopCost(TopoDurSkip self, int item, float loopCost) {
        Handles.<TopoState>get(self).loop[item] = loopCost;
    }

    static void setSkipCost(TopoDurSkip self, int item, float skipCost) {
        Handles.<TopoState>get(self).skip[item] = skipCost;
    }
}
