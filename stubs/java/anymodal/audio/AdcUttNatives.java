/* Stand-in engine (not product code): AdcUtt, over a Samples state (the utterance's samples). */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.AdcUtt;

public final class AdcUttNatives {
    private AdcUttNatives() {
    }

    static float getLength(AdcUtt self) {
        Samples s = Handles.get(self);
        return s.data.length / (float) s.rate;
    }
}
