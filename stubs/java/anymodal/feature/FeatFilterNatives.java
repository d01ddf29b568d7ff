/*
 * Stand-in engine (not product code): FeatFilter, y(t) = sum_k filter[k] x(t + k - offset) per
 * dimension; beyond the ends x is zero (padZero) or the first or last frame.
 */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatFilter;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatFilterNatives {
    private FeatFilterNatives() {
    }

    static long FeatFilter_(Feature input, float[] filter, int offset, boolean padZero) {
        return Node.add(FeatFilter.class, input, Handles.<Node>get(input).dimN, (self, t) -> {
            Node in = self.source();
            if (in.frame(t) == null)
                return null;
            float[] y = new float[self.dimN];
            for (int k = 0; k < filter.length; k++) {
                int at = t + k - offset;
                float[] x = in.frame(Math.max(at, 0));
                if (at < 0 && padZero || x == null && padZero)
                    continue;
                for (int back = at; x == null; back--)
                    x = in.frame(back - 1);
                for (int d = 0; d < y.length; d++)
                    y[d] += filter[k] * x[d];
            }
            return y;
        });
    }
}
