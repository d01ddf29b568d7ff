/* Stand-in engine (not product code): FeatVoice, voicing detection over the input: one value per input frame; stores blockLen and the peak ratio; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatVoice;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatVoiceNatives {
    private FeatVoiceNatives() {
    }

    private static Node voice(Feature sourceFeat, int blockLen) {
        if (sourceFeat == null)
            throw new IllegalArgumentException("FeatVoice: no source feature");
        Node in = Handles.get(sourceFeat);
        Node n = new Node(FeatVoice.class, new Node[] { in }, 1, in.fps, Node.unsupported("FeatVoice"));
        n.params.put("blockLen", blockLen);
        return n;
    }

    static long FeatVoice_(Feature sourceFeat, int blockLen) {
        // the peak ratio is left to the engine's default: none is stored
        return Handles.add(voice(sourceFeat, blockLen));
    }

    static long FeatVoice_(Feature sourceFeat, int blockLen, double thresholdPeakRatio) {
        Node n = voice(sourceFeat, blockLen);
        n.params.put("thresholdPeakRatio", thresholdPeakRatio);
        return Handles.add(n);
    }

    static boolean nextFrame(FeatVoice self) {
        return FeatureNatives.nextFrame(self);
    }
}
