/* Stand-in engine (not product code): FeatVoicing, a voiced/unvoiced flag (one value) per ADC frame from the ADC, pitch and FFT features; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatAdc;
import com.jalmevan.xcalibur.feature.FeatFft;
import com.jalmevan.xcalibur.feature.FeatPitch;
import com.jalmevan.xcalibur.feature.FeatVoicing;

public final class FeatVoicingNatives {
    private FeatVoicingNatives() {
    }

    static long FeatVoicing_(FeatAdc adc, FeatPitch pitch, FeatFft fft) {
        if (adc == null || pitch == null || fft == null)
            throw new IllegalArgumentException("FeatVoicing: needs an ADC, a pitch and an FFT feature (missing: "
                    + (adc == null ? "ADC" : pitch == null ? "pitch" : "FFT") + ")");
        Node a = Handles.get(adc);
        Node n = new Node(FeatVoicing.class, new Node[] { a, Handles.get(pitch), Handles.get(fft) }, 1, a.fps,
                Node.unsupported("FeatVoicing"));
        return Handles.add(n);
    }

    static boolean nextFrame(FeatVoicing self) {
        return FeatureNatives.nextFrame(self);
    }
}
