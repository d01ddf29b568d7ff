/* Stand-in engine (not product code): FeatRejectionModel, a rejection score per frame from a DnnModeler; the stand-in does not evaluate the network, so its frames are not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.connect.DnnModeler;
import com.jalmevan.xcalibur.feature.FeatRejectionModel;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatRejectionModelNatives {
    private FeatRejectionModelNatives() {
    }

    static long FeatRejectionModel_(Feature sourceFeat, DnnModeler m) {
        Node n = Node.over(FeatRejectionModel.class, sourceFeat, 1, Node.unsupported("FeatRejectionModel"));
        n.params.put("modeler", m);
        return Handles.add(n);
    }
}
