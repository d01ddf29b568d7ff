/* Stand-in engine (not product code): FeatLog, the natural log of each value (of the first dimN), floored at 1e-10. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatLog;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatLogNatives {
    private FeatLogNatives() {
    }

    static long FeatLog_(Feature input) {
        return FeatLog_(input, Handles.<Node>get(input).dimN);
    }

    static long FeatLog_(Feature input, int dimN) {
        return Node.add(FeatLog.class, input, dimN, (self, t) -> {
            float[] x = self.source().frame(t);
            if (x == null)
                return null;
            float[] y = new float[dimN];
            for (int i = 0; i < Math.min(dimN, x.length); i++)
                y[i] = (float) Math.log(Math.max(x[i], 1e-10));
            return y;
        });
    }
}
