/*
 * Stand-in engine (not product code): the state of a topology: its product class, name, inst
 * indices and costs; one loop/forward cost for all insts (TopoFwd, TopoDurFwd) or loop/forward/
 * skip costs per inst (TopoDurSkip).
 */
package anymodal.hmm;

import com.jalmevan.xcalibur.hmm.Topo;

import java.util.Arrays;

final class TopoState {
    final Class<? extends Topo> type;
    final String name;
    final int[] insts;
    final float[] loop;
    final float[] fwd;
    final float[] skip;

    /** With costN 1 the costs are shared by all insts; with costN insts.length they are per inst. */
    TopoState(Class<? extends Topo> type, String name, int[] insts, int costN, float loopCost, float fwdCost, float skipCost) {
        this.type = type;
        this.name = name;
        this.insts = insts.clone();
        loop = new float[costN];
        fwd = new float[costN];
        skip = new float[costN];
        Arrays.fill(loop, loopCost);
        Arrays.fill(fwd, fwdCost);
        Arrays.fill(skip, skipCost);
    }
}
