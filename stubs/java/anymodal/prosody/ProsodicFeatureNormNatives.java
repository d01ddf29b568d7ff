/* Stand-in engine (not product code): ProsodicFeatureNorm, see Contour. */
package anymodal.prosody;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.talmezo.prosody.ProsodicFeature;
import com.talmezo.prosody.ProsodicFeatureNorm;

import java.util.Arrays;

public final class ProsodicFeatureNormNatives {
    /** The statistics set or estimated last; eval starts from them and leaves them as they are. */
    static final class Norm {
        final Contour input_;
        final int dimX_;
        final float[] mean_;
        final float[] isd_;
        final int updateN_;
        boolean doVN_;

        Norm(Contour input, int dimX, int dimN, int updateN, boolean doVN) {
            input_ = input;
            dimX_ = dimX;
            mean_ = new float[dimN];
            isd_ = new float[dimN];
            updateN_ = updateN;
            doVN_ = doVN;
            clear();
        }

        void clear() {
            Arrays.fill(mean_, 0f);
            Arrays.fill(isd_, 1f);
        }

        /** Mean and, with doVN, isd of the first n frames. */
        void estimate(double[][] x, int n, float[] mean, float[] isd) {
            for (int d = 0; d < mean.length; d++) {
                double sum = 0, sum2 = 0;
                for (int t = 0; t < n; t++) {
                    sum += x[t][dimX_ + d];
                    sum2 += x[t][dimX_ + d] * x[t][dimX_ + d];
                }
                mean[d] = (float) (sum / n);
                double var = sum2 / n - mean[d] * (double) mean[d];
                if (doVN_ && var > 0)
                    isd[d] = (float) (1 / Math.sqrt(var));
            }
        }

        double[][] frames() {
            double[][] x = input_.frames();
            float[] mean = mean_.clone();
            float[] isd = isd_.clone();
            double[][] y = new double[x.length][mean.length];
            for (int t = 0; t < x.length; t++) {
                for (int d = 0; d < mean.length; d++)
                    y[t][d] = (x[t][dimX_ + d] - mean[d]) * isd[d];
                if (updateN_ > 0 && (t + 1) % updateN_ == 0)
                    estimate(x, t + 1, mean, isd);
            }
            return y;
        }
    }

    private ProsodicFeatureNormNatives() {
    }

    private static Norm norm(ProsodicFeatureNorm self) {
        return Handles.<NormContour>get(self).norm_;
    }

    /** The Contour of a Norm node. */
    static final class NormContour extends Contour {
        final Norm norm_;

        NormContour(Norm norm) {
            super(norm::frames);
            norm_ = norm;
        }
    }

    static ProsodicFeatureNorm construct(ProsodicFeature feature, int dimX, int dimN, int updateN, boolean doVN) {
        return Handles.wrap(ProsodicFeatureNorm.class, new NormContour(new Norm(Contour.of(feature), dimX, dimN, updateN, doVN)));
    }

    static double[] eval(ProsodicFeatureNorm self, int dbgCbLevel, int dbgPrLevel, int dim) {
        return Contour.eval(self, dim);
    }

    static void clear(ProsodicFeatureNorm self) {
        norm(self).clear();
    }

    static VectorFloat getIsd(ProsodicFeatureNorm self) {
        return Handles.wrap(VectorFloat.class, new Values(norm(self).isd_.clone()));
    }

    static VectorFloat getMean(ProsodicFeatureNorm self) {
        return Handles.wrap(VectorFloat.class, new Values(norm(self).mean_.clone()));
    }

    static void setDoVN(ProsodicFeatureNorm self, boolean flag) {
        norm(self).doVN_ = flag;
    }

    static void setIsd(ProsodicFeatureNorm self, VectorFloat vector) {
        float[] v = Handles.<Values>get(vector).values_;
        System.arraycopy(v, 0, norm(self).isd_, 0, Math.min(v.length, norm(self).isd_.length));
    }

    static void setMean(ProsodicFeatureNorm self, VectorFloat vector) {
        float[] v = Handles.<Values>get(vector).values_;
        System.arraycopy(v, 0, norm(self).mean_, 0, Math.min(v.length, norm(self).mean_.length));
    }

    static void update(ProsodicFeatureNorm self) {
        Norm n = norm(self);
        double[][] x = n.input_.frames();
        if (x.length > 0)
            n.estimate(x, x.length, n.mean_, n.isd_);
    }
}
