/* Stand-in engine (not product code): ProsodicFeatureDel, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureDel;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureDelNatives {
    private ProsodicFeatureDelNatives() {
    }

    static ProsodicFeatureDel construct(ProsodicFeature featureA, ProsodicFeature featureB, int dimA, int dimB, double threshold) {
        Contour inA = Contour.of(featureA);
        Contour inB = Contour.of(featureB);
        return Contour.wrap(ProsodicFeatureDel.class, () -> {
            double[][] a = inA.frames();
            double[][] b = inB.frames();
            return java.util.stream.IntStream.range(0, Math.min(a.length, b.length)).filter(t -> b[t][dimB] >= threshold)
                    .mapToObj(t -> new double[] {a[t][dimA]}).toArray(double[][]::new);
        });
    }

    static double[] eval(ProsodicFeatureDel self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
