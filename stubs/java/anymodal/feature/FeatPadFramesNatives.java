/*
 * Stand-in engine (not product code): FeatPadFrames, leftPadN frames before the input's and
 * rightPadN after, each the mean vector (zeros when it is empty).
 */
package anymodal.feature;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.feature.FeatPadFrames;
import com.jalmevan.xcalibur.feature.Feature;

import java.util.Arrays;

public final class FeatPadFramesNatives {
    private FeatPadFramesNatives() {
    }

    static long FeatPadFrames_(Feature input, VectorFloat mean, VectorFloat stdev, int leftPadN, int rightPadN) {
        int dimN = Handles.<Node>get(input).dimN;
        float[] pad = Arrays.copyOf(Handles.<Values>get(mean).values_, dimN);
        Node n = Node.over(FeatPadFrames.class, input, dimN, (self, t) -> {
            if (t < leftPadN)
                return pad.clone();
            float[] x = self.source().frame(t - leftPadN);
            if (x != null)
                return x;
            int after = t - leftPadN;
            while (after > 0 && self.source().frame(after - 1) == null)
                after--;
            return (t - leftPadN - after < rightPadN) ? pad.clone() : null;
        });
        n.params.put("mean", new Values(Handles.<Values>get(mean).values_.clone()));
        n.params.put("stdev", new Values(Handles.<Values>get(stdev).values_.clone()));
        n.params.put("leftPadN", leftPadN);
        n.params.put("rightPadN", rightPadN);
        return Handles.add(n);
    }

    static VectorFloat getMeanVector(FeatPadFrames self) {
        return Handles.wrap(VectorFloat.class, Handles.<Node>get(self).params.get("mean"));
    }

    static VectorFloat getStDevVector(FeatPadFrames self) {
        return Handles.wrap(VectorFloat.class, Handles.<Node>get(self).params.get("stdev"));
    }

    static int getPadLeftN(FeatPadFrames self) {
        return (Integer) Handles.<Node>get(self).params.get("leftPadN");
    }

    static int getPadRightN(FeatPadFrames self) {
        return (Integer) Handles.<Node>get(self).params.get("rightPadN");
    }
}
