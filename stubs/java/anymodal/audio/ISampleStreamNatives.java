/* Stand-in engine (not product code): ISampleStream, over a Samples (or a Logger's Samples) state. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.ISampleStream;

public final class ISampleStreamNatives {
    private ISampleStreamNatives() {
    }

    static long getStartTime(ISampleStream self) {
        return Samples.of(Handles.get(self)).startTime;
    }

    static short[] read(ISampleStream self, int n) {
        return Samples.of(Handles.get(self)).read(n);
    }
}
