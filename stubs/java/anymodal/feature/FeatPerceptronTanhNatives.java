/* Stand-in engine (not product code): FeatPerceptronTanh, y = tanh(W x + b) with W from a MatrixFloat or a text matrix file. */
package anymodal.feature;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatPerceptronTanh;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatPerceptronTanhNatives {
    private FeatPerceptronTanhNatives() {
    }

    private static float[] tanh(float[] a) {
        for (int i = 0; i < a.length; i++)
            a[i] = (float) Math.tanh(a[i]);
        return a;
    }

    static long FeatPerceptronTanh_(Feature feat, MatrixFloat weightFile) {
        return FeatPerceptronSigmoidNatives.perceptron(FeatPerceptronTanh.class, feat,
                FeatPerceptronSigmoidNatives.weights("FeatPerceptronTanh", weightFile), FeatPerceptronTanhNatives::tanh);
    }

    static long FeatPerceptronTanh_(Feature feat, String weightFileName) {
        return FeatPerceptronSigmoidNatives.perceptron(FeatPerceptronTanh.class, feat,
                FeatPerceptronSigmoidNatives.weights("FeatPerceptronTanh", weightFileName), FeatPerceptronTanhNatives::tanh);
    }
}
