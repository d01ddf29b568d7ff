/* Stand-in engine (not product code): FeatSelectDimension, the input values fromDimN to toDimN, both included. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatSelectDimension;
import com.jalmevan.xcalibur.feature.Feature;

import java.util.Arrays;

public final class FeatSelectDimensionNatives {
    private FeatSelectDimensionNatives() {
    }

    static long FeatSelectDimension_(Feature sourceFeat, int fromDimN, int toDimN) {
        if (fromDimN < 0 || toDimN < fromDimN || toDimN >= Handles.<Node>get(sourceFeat).dimN)
            throw new IllegalArgumentException("FeatSelectDimension: dimensions " + fromDimN + ".." + toDimN);
        return Node.add(FeatSelectDimension.class, sourceFeat, toDimN - fromDimN + 1, (self, t) -> {
            float[] x = self.source().frame(t);
            return (x == null) ? null : Arrays.copyOfRange(x, fromDimN, toDimN + 1);
        });
    }
}
