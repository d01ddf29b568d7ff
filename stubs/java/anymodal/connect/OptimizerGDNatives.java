/* Stand-in engine (not product code): OptimizerGD, an optimizer's settings; the training steps, which need a network, are not served. */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.connect.Learner;

public final class OptimizerGDNatives {
    private OptimizerGDNatives() {
    }

    static long OptimizerGD_(String name) {
        return Handles.add(new OptimizerNatives.Settings(name, null));
    }

    static long OptimizerGD_(String name, Learner learner) {
        return Handles.add(new OptimizerNatives.Settings(name, Handles.get(learner)));
    }
}
