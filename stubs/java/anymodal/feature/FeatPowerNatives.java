/* Stand-in engine (not product code): FeatPower, the energy (sum of squares) of each input frame. */
package anymodal.feature;

import com.jalmevan.xcalibur.feature.FeatPower;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatPowerNatives {
    private FeatPowerNatives() {
    }

    static long FeatPower_(Feature sourceFeat) {
        return Node.add(FeatPower.class, sourceFeat, 1, (self, t) -> {
            float[] x = self.source().frame(t);
            if (x == null)
                return null;
            double e = 0;
            for (float v : x)
                e += v * v;
            return new float[] { (float) e };
        });
    }
}
