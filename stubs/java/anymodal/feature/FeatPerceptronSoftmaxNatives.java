/* Stand-in engine (not product code): FeatPerceptronSoftmax, y = softmax(W x + b) over the outputs, W from a MatrixFloat or a text matrix file. */
package anymodal.feature;

import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatPerceptronSoftmax;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatPerceptronSoftmaxNatives {
    private FeatPerceptronSoftmaxNatives() {
    }

    private static float[] softmax(float[] a) {
        double max = Double.NEGATIVE_INFINITY;
        for (float v : a)
            max = Math.max(max, v);
        double[] e = new double[a.length];
        double sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += e[i] = Math.exp(a[i] - max);
        for (int i = 0; i < a.length; i++)
            a[i] = (float) (e[i] / sum);
        return a;
    }

    static long FeatPerceptronSoftmax_(Feature feat, MatrixFloat weightFile) {
        return FeatPerceptronSigmoidNatives.perceptron(FeatPerceptronSoftmax.class, feat,
                FeatPerceptronSigmoidNatives.weights("FeatPerceptronSoftmax", weightFile),
                FeatPerceptronSoftmaxNatives::softmax);
    }

    static long FeatPerceptronSoftmax_(Feature feat, String weightFileName) {
        return FeatPerceptronSigmoidNatives.perceptron(FeatPerceptronSoftmax.class, feat,
                FeatPerceptronSigmoidNatives.weights("FeatPerceptronSoftmax", weightFileName),
                FeatPerceptronSoftmaxNatives::softmax);
    }
}
