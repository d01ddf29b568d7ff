/* Stand-in engine (not product code): ProsodicFeatureSource, see Contour. */
package anymodal.prosody;

import com.talmezo.prosody.ProsodicFeatureSource;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureSourceNatives {
    private ProsodicFeatureSourceNatives() {
    }

    static ProsodicFeatureSource construct(double[] contour) {
        return Contour.wrap(ProsodicFeatureSource.class, () -> {
            return Contour.column(contour);
        });
    }

    static double[] eval(ProsodicFeatureSource self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }
}
