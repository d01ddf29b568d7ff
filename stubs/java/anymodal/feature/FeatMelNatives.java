/* Stand-in engine (not product code): FeatMel, a triangular mel filterbank over the input spectrum (its last bin at fMax). */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatMel;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatMelNatives {
    private FeatMelNatives() {
    }

    static long FeatMel_(Feature input, int dimN, double fMax) {
        return FeatMel_(input, dimN, fMax, 0, fMax);
    }

    static long FeatMel_(Feature input, int dimN, double fMax, double winFmin, double winFmax) {
        float[][] filters = Dsp.melFilters(dimN, Handles.<Node>get(input).dimN, fMax, winFmin, winFmax);
        return Node.add(FeatMel.class, input, dimN, (self, t) -> {
            float[] x = self.source().frame(t);
            return (x == null) ? null : Dsp.times(filters, x);
        });
    }
}
