/* Stand-in engine (not product code): ProsodicFeature, see Contour. */
package anymodal.prosody;

import anymodal.Handles;
import com.talmezo.prosody.ProsodicFeature;

public final class ProsodicFeatureNatives {
    private ProsodicFeatureNatives() {
    }

    static void setName(ProsodicFeature self, String name) {
        Handles.<Contour>get(self).name_ = name;
    }
}
