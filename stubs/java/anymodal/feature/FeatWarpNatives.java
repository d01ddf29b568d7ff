/*
 * Stand-in engine (not product code): FeatWarp, the input spectrum with its frequency axis warped
 * linearly by the warp factor (Dsp.warp; winFrac of the band warped, the rest bent back so the top
 * stays), dims and rate of the input. setWarp applies to frames computed after it; a profile's
 * "warp" (Feature.setProfile) sets it too.
 */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatWarp;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatWarpNatives {
    private FeatWarpNatives() {
    }

    static long FeatWarp_(Feature source, double warp, double winFrac) {
        if (source == null)
            throw new IllegalArgumentException("FeatWarp: no source feature");
        Node in = Handles.get(source);
        if (!(warp > 0))
            throw new IllegalArgumentException("FeatWarp: warp " + warp + " is not positive");
        Node n = new Node(FeatWarp.class, new Node[] { in }, in.dimN, in.fps, (self, t) -> {
            float[] x = self.source().frame(t);
            return (x == null) ? null : Dsp.warp(x, (Double) self.params.get("warp"), (Double) self.params.get("winFrac"));
        });
        n.params.put("warp", warp);
        n.params.put("winFrac", winFrac);
        return Handles.add(n);
    }

    static double getWarp(FeatWarp self) {
        return (Double) Handles.<Node>get(self).params.get("warp");
    }

    static void setWarp(FeatWarp self, double warp) {
        Handles.<Node>get(self).params.put("warp", warp);
    }
}
