/* Stand-in engine (not product code): VectorFloat, a float array. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.VectorFloat;

import java.util.Arrays;

public final class VectorFloatNatives {
    /** The state of a VectorFloat. */
    public static final class Values {
        public float[] values_;

        public Values(float[] values) {
            values_ = values;
        }
    }

    private VectorFloatNatives() {
    }

    static long VectorFloat_() {
        return Handles.add(new Values(new float[0]));
    }

    static void resize(VectorFloat self, int size) {
        Values v = Handles.get(self);
        v.values_ = Arrays.copyOf(v.values_, size);
    }

    static void set(VectorFloat self, int i, float value) {
        Handles.<Values>get(self).values_[i] = value;
    }
}
