/* Stand-in engine (not product code): FeatWarpMfccBli, warped MFCC (bilinear warp): stores melN, the window, fMax, warp and winFrac (get/setWarp); melN values at the input's rate; frames, getW and getLogdet not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatWarpMfccBli;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatWarpMfccBliNatives {
    private FeatWarpMfccBliNatives() {
    }

    static long FeatWarpMfccBli_(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax, double warp,
            double winFrac) {
        return warpMfcc(FeatWarpMfccBli.class, powerLimited, melN, fWinMin, fWinMax, fMax, warp, winFrac);
    }

    /** A warped MFCC node of type (FeatWarpMfccBli or FeatWarpMfccLilt) storing its parameters. */
    static long warpMfcc(Class<? extends Feature> type, Feature powerLimited, int melN, double fWinMin, double fWinMax,
            double fMax, double warp, double winFrac) {
        String name = type.getSimpleName();
        if (powerLimited == null)
            throw new IllegalArgumentException(name + ": no source feature");
        if (melN <= 0)
            throw new IllegalArgumentException(name + ": melN " + melN + " is not positive");
        Node in = Handles.get(powerLimited);
        Node n = new Node(type, new Node[] { in }, melN, in.fps, Node.unsupported(name));
        n.params.put("melN", melN);
        n.params.put("fWinMin", fWinMin);
        n.params.put("fWinMax", fWinMax);
        n.params.put("fMax", fMax);
        n.params.put("warp", warp);
        n.params.put("winFrac", winFrac);
        return Handles.add(n);
    }

    static double getWarp(FeatWarpMfccBli self) {
        return (Double) Handles.<Node>get(self).params.get("warp");
    }

    static void setWarp(FeatWarpMfccBli self, double warp) {
        Handles.<Node>get(self).params.put("warp", warp);
    }

    static MatrixFloat getW(FeatWarpMfccBli self) {
        throw new UnsupportedOperationException("FeatWarpMfccBli.getW: the stand-in engine does not compute the warp transform");
    }

    static double getLogdet(FeatWarpMfccBli self) {
        throw new UnsupportedOperationException(
                "FeatWarpMfccBli.getLogdet: the stand-in engine does not compute the warp transform or its log-determinant");
    }
}
