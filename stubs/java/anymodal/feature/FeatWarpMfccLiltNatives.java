/* Stand-in engine (not product code): FeatWarpMfccLilt, warped MFCC (linear warp): stores melN, the window, fMax, warp and winFrac (get/setWarp); melN values at the input's rate; frames, getW and getLogdet not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatWarpMfccLilt;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatWarpMfccLiltNatives {
    private FeatWarpMfccLiltNatives() {
    }

    static long FeatWarpMfccLilt_(Feature powerLimited, int melN, double fWinMin, double fWinMax, double fMax, double warp,
            double winFrac) {
        return FeatWarpMfccBliNatives.warpMfcc(FeatWarpMfccLilt.class, powerLimited, melN, fWinMin, fWinMax, fMax, warp, winFrac);
    }

    static double getWarp(FeatWarpMfccLilt self) {
        return (Double) Handles.<Node>get(self).params.get("warp");
    }

    static void setWarp(FeatWarpMfccLilt self, double warp) {
        Handles.<Node>get(self).params.put("warp", warp);
    }

    static MatrixFloat getW(FeatWarpMfccLilt self) {
        throw new UnsupportedOperationException("FeatWarpMfccLilt.getW: the stand-in engine does not compute the warp transform");
    }

    static double getLogdet(FeatWarpMfccLilt self) {
        throw new UnsupportedOperationException(
                "FeatWarpMfccLilt.getLogdet: the stand-in engine does not compute the warp transform or its log-determinant");
    }
}
