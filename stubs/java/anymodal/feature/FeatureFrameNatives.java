/* Stand-in engine (not product code): FeatureFrame, a float array. */
package anymodal.feature;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.feature.FeatureFrame;

public final class FeatureFrameNatives {
    private FeatureFrameNatives() {
    }

    static long FeatureFrame_() {
        return Handles.add(new Values(new float[0]));
    }

    static int getDimN(FeatureFrame self) {
        return Handles.<Values>get(self).values_.length;
    }

    static float get(FeatureFrame self, int index) {
        return Handles.<Values>get(self).values_[index];
    }
}
