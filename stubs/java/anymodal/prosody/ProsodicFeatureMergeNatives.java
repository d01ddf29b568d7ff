/* Stand-in engine (not product code): ProsodicFeatureMerge, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureMerge;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureMergeNatives {
    private ProsodicFeatureMergeNatives() {
    }

    static ProsodicFeatureMerge construct(ProsodicFeature[] features, int dimX) {
        Contour[] in_ = java.util.Arrays.stream(features).map(Contour::of).toArray(Contour[]::new);
        return Contour.wrap(ProsodicFeatureMerge.class, () -> {
            double[][][] in = new double[in_.length][][];
            int n = Integer.MAX_VALUE;
            for (int i = 0; i < features.length; i++) {
                in[i] = in_[i].frames();
                n = Math.min(n, in[i].length);
            }
            double[][] y = new double[(features.length == 0) ? 0 : n][features.length];
            for (int t = 0; t < y.length; t++)
                for (int i = 0; i < features.length; i++)
                    y[t][i] = in[i][t][dimX];
            return y;
        });
    }

    static double[] eval(ProsodicFeatureMerge self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
