/*
 * Stand-in engine (not product code): the signal processing of the computed features (power
 * spectrum by commons-math's FFT, frequency warp, mel filterbank, matrices read from text files).
 */
package anymodal.feature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

final class Dsp {
    private static final FastFourierTransformer FFT = new FastFourierTransformer(DftNormalization.STANDARD);

    private Dsp() {
    }

    /** |X(k)|^2, k = 0..fftN/2, of the Hamming-windowed frame, zero-padded or cut to fftN. */
    static float[] powerSpectrum(float[] frame, int fftN) {
        double[] x = new double[fftN];
        int n = Math.min(frame.length, fftN);
        for (int i = 0; i < n; i++)
            x[i] = frame[i] * (n > 1 ? 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (n - 1)) : 1);
        Complex[] X = FFT.transform(x, TransformType.FORWARD);
        float[] p = new float[fftN / 2 + 1];
        for (int k = 0; k < p.length; k++)
            p[k] = (float) (X[k].getReal() * X[k].getReal() + X[k].getImaginary() * X[k].getImaginary());
        return p;
    }

    /**
     * The spectrum x with its frequency axis warped linearly by alpha: bin k reads x at g(k) by
     * linear interpolation, g(k) = k / alpha up to the break b = winFrac * n (n the last bin), then
     * the straight line from (b, b / alpha) to (n, n), so the band's top maps to itself. Below the
     * break, a component at frequency f moves to alpha * f.
     */
    static float[] warp(float[] x, double alpha, double winFrac) {
        int n = x.length - 1;
        if (n < 1)
            return x.clone();
        double b = winFrac * n;
        float[] y = new float[x.length];
        for (int k = 0; k <= n; k++) {
            double g = Math.max(0, Math.min(n, (k <= b) ? k / alpha : b / alpha + (k - b) * (n - b / alpha) / (n - b)));
            int i = Math.min((int) g, n - 1);
            y[k] = (float) ((i + 1 - g) * x[i] + (g - i) * x[i + 1]);
        }
        return y;
    }

    static double mel(double f) {
        return 2595 * Math.log10(1 + f / 700);
    }

    static double hz(double mel) {
        return 700 * (Math.pow(10, mel / 2595) - 1);
    }

    /**
     * Triangular filters, equally spaced in mel from winFmin to winFmax, over inDim spectrum bins
     * spanning 0..fMax: weights[filter][bin].
     */
    static float[][] melFilters(int dimN, int inDim, double fMax, double winFmin, double winFmax) {
        double lo = mel(winFmin);
        double step = (mel(winFmax) - lo) / (dimN + 1);
        float[][] w = new float[dimN][inDim];
        for (int m = 0; m < dimN; m++) {
            double left = hz(lo + m * step);
            double center = hz(lo + (m + 1) * step);
            double right = hz(lo + (m + 2) * step);
            for (int k = 0; k < inDim; k++) {
                double f = k * fMax / (inDim - 1);
                if (f > left && f < right)
                    w[m][k] = (float) ((f <= center) ? (f - left) / (center - left) : (right - f) / (right - center));
            }
        }
        return w;
    }

    /** rows·x, a row's last column being a bias when it has one value more than x. */
    static float[] times(float[][] rows, float[] x) {
        float[] y = new float[rows.length];
        for (int r = 0; r < rows.length; r++) {
            double s = (rows[r].length > x.length) ? rows[r][x.length] : 0;
            for (int c = 0; c < Math.min(x.length, rows[r].length); c++)
                s += rows[r][c] * x[c];
            y[r] = (float) s;
        }
        return y;
    }

    /** The identity's first dimN rows for inDim inputs. */
    static float[][] identity(int dimN, int inDim) {
        float[][] rows = new float[dimN][inDim];
        for (int r = 0; r < Math.min(dimN, inDim); r++)
            rows[r][r] = 1;
        return rows;
    }

    /** A matrix as text, one row per line of whitespace-separated values; file or file + ".txt". */
    static float[][] readMatrix(String fileBase) throws IOException {
        Path p = Path.of(fileBase);
        if (!Files.exists(p) && Files.exists(Path.of(fileBase + ".txt")))
            p = Path.of(fileBase + ".txt");
        List<float[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(p)) {
            if (line.isBlank())
                continue;
            String[] v = line.trim().split("\\s+");
            float[] row = new float[v.length];
            for (int i = 0; i < v.length; i++)
                row[i] = Float.parseFloat(v[i]);
            rows.add(row);
        }
        return rows.toArray(new float[0][]);
    }
}
