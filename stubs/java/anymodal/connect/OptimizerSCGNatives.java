/* Stand-in engine (not product code): OptimizerSCG, an optimizer's settings; the training steps, which need a network, are not served. */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.connect.Learner;

public final class OptimizerSCGNatives {
    private OptimizerSCGNatives() {
    }

    static long OptimizerSCG_(String name) {
        return Handles.add(new OptimizerNatives.Settings(name, null));
    }

    static long OptimizerSCG_(String name, Learner learner) {
        return Handles.add(new OptimizerNatives.Settings(name, Handles.get(learner)));
    }
}
