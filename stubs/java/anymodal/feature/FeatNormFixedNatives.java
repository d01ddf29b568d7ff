/* Stand-in engine (not product code): FeatNormFixed, x - means. */
package anymodal.feature;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.feature.FeatNormFixed;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatNormFixedNatives {
    private FeatNormFixedNatives() {
    }

    static long FeatNormFixed_(Feature input, VectorFloat means) {
        Node n = Node.over(FeatNormFixed.class, input, Handles.<Node>get(input).dimN, (self, t) -> {
            float[] x = self.source().frame(t);
            if (x == null)
                return null;
            float[] m = ((Values) self.params.get("means")).values_;
            float[] y = x.clone();
            for (int i = 0; i < Math.min(m.length, y.length); i++)
                y[i] -= m[i];
            return y;
        });
        n.params.put("means", new Values(Handles.<Values>get(means).values_.clone()));
        return Handles.add(n);
    }

    static VectorFloat getMean(FeatNormFixed self) {
        return Handles.wrap(VectorFloat.class, Handles.<Node>get(self).params.get("means"));
    }

    static void setMean(FeatNormFixed self, VectorFloat means) {
        Handles.<Node>get(self).params.put("means", new Values(Handles.<Values>get(means).values_.clone()));
    }
}
