/* Stand-in engine (not product code): ModelerFeature, the resource name of a modeler. */
package anymodal.modeler;

import anymodal.Handles;
import anymodal.connect.Modeler;
import com.jalmevan.xcalibur.modeler.ModelerFeature;

public final class ModelerFeatureNatives {
    private ModelerFeatureNatives() {
    }

    static void setResourceName(ModelerFeature self, String name) {
        Handles.<Modeler>get(self).setResourceName(name);
    }
}
