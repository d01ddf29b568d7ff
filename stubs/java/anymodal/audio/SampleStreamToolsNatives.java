/* Stand-in engine (not product code): SampleStreamTools, resampling as SampleStreamResampler does (rolloff 0.95, 5 zero crossings). */
package anymodal.audio;

import com.talmezo.audio.ISampleStream;

public final class SampleStreamToolsNatives {
    private SampleStreamToolsNatives() {
    }

    static ISampleStream resample(ISampleStream stream, int frameRate) {
        return SampleStreamResamplerNatives.resample(stream, frameRate, 0.95, 5.0);
    }
}
