/* Stand-in engine (not product code): FeatFixedFft, the power spectrum of each input frame taken as integer samples. */
package anymodal.feature;

import com.jalmevan.xcalibur.feature.FeatFixedFft;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatFixedFftNatives {
    private FeatFixedFftNatives() {
    }

    static long FeatFixedFft_(Feature input, int fftN) {
        if (fftN < 2 || Integer.bitCount(fftN) != 1)
            throw new IllegalArgumentException("FeatFixedFft: fftN " + fftN + " is not a power of two");
        return Node.add(FeatFixedFft.class, input, fftN / 2 + 1, (self, t) -> {
            float[] x = self.source().frame(t);
            if (x == null)
                return null;
            float[] fixed = new float[x.length];
            for (int i = 0; i < x.length; i++)
                fixed[i] = Math.round(x[i]);
            return Dsp.powerSpectrum(fixed, fftN);
        });
    }
}
