/* Stand-in engine (not product code): FeatAdc, frames of samples of the audio the graph was reset on. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatAdc;

import java.util.Arrays;

public final class FeatAdcNatives {
    private FeatAdcNatives() {
    }

    static long FeatAdc_(int samplingRate, float framesPerSecond, int windowN) {
        int shift = Math.max(1, Math.round(samplingRate / framesPerSecond));
        Node n = new Node(FeatAdc.class, new Node[0], windowN, framesPerSecond, (self, t) -> {
            if (self.audio == null)
                throw new IllegalStateException("FeatAdc: no audio, reset the feature on an audio stream first");
            int from = self.audioStart + t * shift;
            return (from + windowN > self.audio.data.length) ? null : Arrays.copyOfRange(self.audio.data, from, from + windowN);
        });
        n.params.put("samplingRate", samplingRate);
        return Handles.add(n);
    }

    static int getSamplingRate(FeatAdc self) {
        return (Integer) Handles.<Node>get(self).params.get("samplingRate");
    }
}
