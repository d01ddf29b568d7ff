/* Stand-in engine (not product code): IAudioStream, over a Samples or Frames state. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IAudioStream;

public final class IAudioStreamNatives {
    private IAudioStreamNatives() {
    }

    static int getFrameRate(IAudioStream self) {
        Object state = Handles.get(self);
        return (state instanceof Samples) ? ((Samples) state).rate : Math.round(((Frames) state).rate);
    }
}
