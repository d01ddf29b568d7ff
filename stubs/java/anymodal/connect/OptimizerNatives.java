/* Stand-in engine (not product code): Optimizer, its training schedule settings (defaults: 1 epoch, batches of 1, no annealing or early stop, no validation share, silent). */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.connect.Optimizer;

import java.util.HashMap;
import java.util.Map;

public final class OptimizerNatives {
    /** The state of an optimizer: its name, learner and settings. */
    static final class Settings {
        final String name;
        final Object learner;
        final Map<String, Number> values = new HashMap<>(Map.of("epochN", 1, "batchN", 1, "annealN", 0, "stopN", 0,
                "valP", 0.0, "verbosityLevel", 0));

        Settings(String name, Object learner) {
            this.name = name;
            this.learner = learner;
        }
    }

    private OptimizerNatives() {
    }

    private static Map<String, Number> values(Optimizer self) {
        return Handles.<Settings>get(self).values;
    }

    static int getAnnealN(Optimizer self) {
        return values(self).get("annealN").intValue();
    }

    static int getBatchN(Optimizer self) {
        return values(self).get("batchN").intValue();
    }

    static int getEpochN(Optimizer self) {
        return values(self).get("epochN").intValue();
    }

    static int getStopN(Optimizer self) {
        return values(self).get("stopN").intValue();
    }

    static double getValP(Optimizer self) {
        return values(self).get("valP").doubleValue();
    }

    static int getVerbosityLevel(Optimizer self) {
        return values(self).get("verbosityLevel").intValue();
    }

    static void setAnnealN(Optimizer self, int annealN) {
        values(self).put("annealN", annealN);
    }

    static void setBatchN(Optimizer self, int batchN) {
        values(self).put("batchN", batchN);
    }

    static void setEpochN(Optimizer self, int epochN) {
        values(self).put("epochN", epochN);
    }

    static void setStopN(Optimizer self, int stopN) {
        values(self).put("stopN", stopN);
    }

    static void setValP(Optimizer self, double valP) {
        values(self).put("valP", valP);
    }

    static void setVerbosityLevel(Optimizer self, int verbosityLevel) {
        values(self).put("verbosityLevel", verbosityLevel);
    }
}
