/* Stand-in engine (not product code): FeatPerceptronSigmoid, y = 1/(1+exp(-(W x + b))) with W from a MatrixFloat or a text matrix file; also the perceptron layer the other two share. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatPerceptronSigmoid;
import com.jalmevan.xcalibur.feature.Feature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.UnaryOperator;

public final class FeatPerceptronSigmoidNatives {
    private FeatPerceptronSigmoidNatives() {
    }

    /** The rows of a MatrixFloat (its state), copied. */
    static float[][] weights(String what, MatrixFloat matrix) {
        if (matrix == null)
            throw new IllegalArgumentException(what + ": no weight matrix");
        Object state = Handles.get(matrix);
        if (!(state instanceof float[][]))
            throw new IllegalArgumentException(what + ": the MatrixFloat holds no values");
        float[][] rows = ((float[][]) state).clone();
        for (int r = 0; r < rows.length; r++)
            rows[r] = rows[r].clone();
        return rows;
    }

    /** The rows of a text matrix file (Dsp.readMatrix). */
    static float[][] weights(String what, String fileName) {
        if (fileName == null)
            throw new IllegalArgumentException(what + ": no weight file name");
        try {
            return Dsp.readMatrix(fileName);
        } catch (IOException e) {
            throw new UncheckedIOException(what + ": cannot read the weight matrix " + fileName, e);
        }
    }

    /**
     * A layer act(W x + b) over input, one output per row of w; a row one value longer than the
     * input holds the bias b.
     */
    static long perceptron(Class<? extends Feature> type, Feature input, float[][] w, UnaryOperator<float[]> act) {
        String what = type.getSimpleName();
        if (input == null)
            throw new IllegalArgumentException(what + ": no input feature");
        Node in = Handles.get(input);
        if (w.length == 0)
            throw new IllegalArgumentException(what + ": the weight matrix has no rows");
        for (int r = 0; r < w.length; r++)
            if (w[r].length != in.dimN && w[r].length != in.dimN + 1)
                throw new IllegalArgumentException(what + ": row " + r + " of the weight matrix has " + w[r].length
                        + " values for an input of " + in.dimN + " (expected " + in.dimN + ", or " + (in.dimN + 1)
                        + " with the bias)");
        Node n = new Node(type, new Node[] { in }, w.length, in.fps, (self, t) -> {
            float[] x = self.source().frame(t);
            return (x == null) ? null : act.apply(Dsp.times(w, x));
        });
        n.params.put("W", w);
        return Handles.add(n);
    }

    private static float[] sigmoid(float[] a) {
        for (int i = 0; i < a.length; i++)
            a[i] = (float) (1 / (1 + Math.exp(-a[i])));
        return a;
    }

    static long FeatPerceptronSigmoid_(Feature feat, MatrixFloat weightFile) {
        return perceptron(FeatPerceptronSigmoid.class, feat, weights("FeatPerceptronSigmoid", weightFile),
                FeatPerceptronSigmoidNatives::sigmoid);
    }

    static long FeatPerceptronSigmoid_(Feature feat, String weightFileName) {
        return perceptron(FeatPerceptronSigmoid.class, feat, weights("FeatPerceptronSigmoid", weightFileName),
                FeatPerceptronSigmoidNatives::sigmoid);
    }
}
