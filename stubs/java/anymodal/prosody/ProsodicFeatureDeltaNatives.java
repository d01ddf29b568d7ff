/* Stand-in engine (not product code): ProsodicFeatureDelta, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureDelta;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureDeltaNatives {
    private ProsodicFeatureDeltaNatives() {
    }

    static ProsodicFeatureDelta construct(ProsodicFeature feature, int dimX) {
        Contour in = Contour.of(feature);
        return Contour.wrap(ProsodicFeatureDelta.class, () -> {
            double[][] x = in.frames();
            double[] d = new double[Math.max(0, x.length - 1)];
            for (int t = 1; t < x.length; t++)
                d[t - 1] = x[t][dimX] - x[t - 1][dimX];
            return Contour.column(d);
        });
    }

    static double[] eval(ProsodicFeatureDelta self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
