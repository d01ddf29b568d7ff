/* Stand-in engine (not product code): FeatWarp, stores the VTLN warp factor and window fraction (get/setWarp); dims and rate of the input; frames not computed. */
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
        Node n = new Node(FeatWarp.class, new Node[] { in }, in.dimN, in.fps, Node.unsupported("FeatWarp"));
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
