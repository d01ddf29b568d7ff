/* Stand-in engine (not product code): ProsodicFeatureLpFilter, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureLpFilter;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureLpFilterNatives {
    private ProsodicFeatureLpFilterNatives() {
    }

    static ProsodicFeatureLpFilter construct(ProsodicFeature feature, int dimX, int sizeN) {
        Contour in = Contour.of(feature);
        return Contour.wrap(ProsodicFeatureLpFilter.class, () -> {
            double[][] x = in.frames();
            double[] y = new double[x.length];
            for (int t = 0; t < x.length; t++) {
                int from = Math.max(0, t - Math.max(1, sizeN) + 1);
                for (int s = from; s <= t; s++)
                    y[t] += x[s][dimX] / (t - from + 1);
            }
            return Contour.column(y);
        });
    }

    static double[] eval(ProsodicFeatureLpFilter self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
