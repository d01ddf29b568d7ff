/*
 * Stand-in engine (not product code): the prosodic feature graph. Each ProsodicFeature's state is
 * a Contour that computes its frames (frames[t][d]) from its inputs' frames when evaluated; eval
 * returns dimension dim over the frames (the debug levels are accepted and not served).
 * The parameters are read from their names, X an index and N a count:
 *   Source       the given contour, one dimension
 *   Delta        x[t][dimX] - x[t-1][dimX] for t >= 1 (one frame fewer)
 *   LpFilter     mean of x[.][dimX] over the sizeN frames ending at t (fewer at the start)
 *   Cut          x[t][dimX] for t in [fromX, toX)
 *   Count        one frame: the number of frames with x[t][dimX] != 0
 *   Del          A[t][dimA] for the frames t where B[t][dimB] >= threshold
 *   Merge        dimension i is input i's dimension dimX (as many frames as the shortest input)
 *   Moments      one frame: mean, variance, skewness, kurtosis of x[.][dimX]
 *   Norm         (x[t][d] - mean[d]) * isd[d] for the dimN dimensions d from dimX; mean and, with
 *                doVN, isd = 1/stdev are re-estimated from the frames so far after every updateN
 *                frames (mean 0, isd 1 until then, or as set)
 */
package anymodal.prosody;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.prosody.ProsodicFeature;

import java.util.function.Supplier;

public class Contour {
    String name_;
    final Supplier<double[][]> frames_;

    Contour(Supplier<double[][]> frames) {
        frames_ = frames;
    }

    /** The state of a feature, taken when a node is built on it. */
    static Contour of(ProsodicFeature f) {
        return Handles.get(f);
    }

    double[][] frames() {
        return frames_.get();
    }

    static double[] eval(ProsodicFeature self, int dim) {
        double[][] frames = of(self).frames();
        double[] column = new double[frames.length];
        for (int t = 0; t < frames.length; t++)
            column[t] = frames[t][dim];
        return column;
    }

    static <T extends RefObject> T wrap(Class<T> type, Supplier<double[][]> frames) {
        return Handles.wrap(type, new Contour(frames));
    }

    /** One frame of one dimension per value. */
    static double[][] column(double[] values) {
        double[][] frames = new double[values.length][];
        for (int t = 0; t < values.length; t++)
            frames[t] = new double[] {values[t]};
        return frames;
    }
}
