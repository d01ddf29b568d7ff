/* Stand-in engine (not product code): AdcUtt2SampleStream, a new Samples over the utterance's samples and words. */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.AdcUtt;

public final class AdcUtt2SampleStreamNatives {
    private AdcUtt2SampleStreamNatives() {
    }

    static long AdcUtt2SampleStream_(AdcUtt utt) {
        Samples u = Handles.get(utt);
        return Handles.add(u.derived(u.data, u.rate));
    }
}
