/*
 * Stand-in engine (not product code): SampleStreamResampler, band-limited interpolation: output
 * sample j is the sum of the input samples around j * inRate / outRate weighted by a sinc low-pass
 * at rolloff times the lower Nyquist frequency, Hann-windowed to halfWidth zero crossings. The
 * words of the stream go with the new one.
 */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.ISampleStream;

import java.util.Arrays;

public final class SampleStreamResamplerNatives {
    private SampleStreamResamplerNatives() {
    }

    public static ISampleStream resample(ISampleStream stream, int frameRate, double rolloff, double halfWidth) {
        Samples in = Samples.of(Handles.get(stream));
        if (frameRate <= 0 || !(rolloff > 0) || !(halfWidth > 0))
            throw new IllegalArgumentException("SampleStreamResampler: rate " + frameRate + ", rolloff " + rolloff
                    + " and half width " + halfWidth + " must be positive");
        float[] x = Arrays.copyOfRange(in.data, in.position, in.data.length);
        if (frameRate == in.rate)
            return Handles.wrap(ISampleStream.class, in.derived(x, frameRate));
        double ratio = (double) frameRate / in.rate;
        double cutoff = rolloff * Math.min(1, ratio); // of the input's Nyquist frequency
        double reach = halfWidth / cutoff; // input samples each side
        float[] y = new float[(int) Math.floor(x.length * ratio)];
        for (int j = 0; j < y.length; j++) {
            double at = j / ratio, s = 0;
            int to = Math.min(x.length - 1, (int) Math.floor(at + reach));
            for (int i = Math.max(0, (int) Math.ceil(at - reach)); i <= to; i++) {
                double d = (at - i) * cutoff; // zero crossings from the centre
                double sinc = (d == 0) ? 1 : Math.sin(Math.PI * d) / (Math.PI * d);
                s += x[i] * cutoff * sinc * (0.5 + 0.5 * Math.cos(Math.PI * d / halfWidth));
            }
            y[j] = (float) s;
        }
        return Handles.wrap(ISampleStream.class, in.derived(y, frameRate));
    }
}
