/* Stand-in engine (not product code): FeatFft, the power spectrum of each input frame. */
package anymodal.feature;

import com.jalmevan.xcalibur.feature.FeatFft;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatFftNatives {
    private FeatFftNatives() {
    }

    static long FeatFft_(Feature input, int fftN) {
        if (fftN < 2 || Integer.bitCount(fftN) != 1)
            throw new IllegalArgumentException("FeatFft: fftN " + fftN + " is not a power of two");
        return Node.add(FeatFft.class, input, fftN / 2 + 1, (self, t) -> {
            float[] x = self.source().frame(t);
            return (x == null) ? null : Dsp.powerSpectrum(x, fftN);
        });
    }
}
