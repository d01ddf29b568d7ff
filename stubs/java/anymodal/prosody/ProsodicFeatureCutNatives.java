/* Stand-in engine (not product code): ProsodicFeatureCut, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureCut;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureCutNatives {
    private ProsodicFeatureCutNatives() {
    }

    static ProsodicFeatureCut construct(ProsodicFeature feature, int dimX, int fromX, int toX) {
        Contour in = Contour.of(feature);
        return Contour.wrap(ProsodicFeatureCut.class, () -> {
            double[][] x = in.frames();
            int from = Math.max(0, fromX);
            double[] y = new double[Math.max(0, Math.min(toX, x.length) - from)];
            for (int t = 0; t < y.length; t++)
                y[t] = x[from + t][dimX];
            return Contour.column(y);
        });
    }

    static double[] eval(ProsodicFeatureCut self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
