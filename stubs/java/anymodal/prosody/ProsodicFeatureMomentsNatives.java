/* Stand-in engine (not product code): ProsodicFeatureMoments, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureMoments;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureMomentsNatives {
    private ProsodicFeatureMomentsNatives() {
    }

    static ProsodicFeatureMoments construct(ProsodicFeature feature, int dimX) {
        Contour in = Contour.of(feature);
        return Contour.wrap(ProsodicFeatureMoments.class, () -> {
            double[][] x = in.frames();
            double n = x.length, mean = 0, m2 = 0, m3 = 0, m4 = 0;
            for (double[] f : x)
                mean += f[dimX] / n;
            for (double[] f : x) {
                double d = f[dimX] - mean;
                m2 += d * d / n;
                m3 += d * d * d / n;
                m4 += d * d * d * d / n;
            }
            return new double[][] {{mean, m2, m3 / Math.pow(m2, 1.5), m4 / (m2 * m2)}};
        });
    }

    static double[] eval(ProsodicFeatureMoments self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
