/* Stand-in engine (not product code): ISampleStream, over a Samples state. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.ISampleStream;

public final class ISampleStreamNatives {
    private ISampleStreamNatives() {
    }

    static int skipFrames(ISampleStream self, int frameN) {
        return Handles.<Samples>get(self).skip(frameN);
    }
}
