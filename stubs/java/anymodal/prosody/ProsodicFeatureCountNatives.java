/* Stand-in engine (not product code): ProsodicFeatureCount, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureCount;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureCountNatives {
    private ProsodicFeatureCountNatives() {
    }

    static ProsodicFeatureCount construct(ProsodicFeature feature, int dimX) {
        Contour in = Contour.of(feature);
        return Contour.wrap(ProsodicFeatureCount.class, () -> {
            int n = 0;
            for (double[] frame : in.frames())
                if (frame[dimX] != 0)
                    n++;
            return Contour.column(new double[] {n});
        });
    }

    static double[] eval(ProsodicFeatureCount self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
