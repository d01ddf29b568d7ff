/* Stand-in engine (not product code): IAudioStream, over a Samples (or a Logger's Samples) or a Frames state. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IAudioStream;

public final class IAudioStreamNatives {
    private IAudioStreamNatives() {
    }

    static int getFrameRate(IAudioStream self) {
        Object state = Handles.get(self);
        return (state instanceof Frames) ? Math.round(((Frames) state).rate) : Samples.of(state).rate;
    }

    static int skipFrames(IAudioStream self, int frameN) {
        Object state = Handles.get(self);
        if (!(state instanceof Frames))
            return Samples.of(state).skip(frameN);
        Frames f = (Frames) state;
        int k = Math.max(0, Math.min(frameN, f.frames.size() - f.position));
        f.position += k;
        return k;
    }

    static int available(IAudioStream self) {
        Object state = Handles.get(self);
        if (state instanceof Frames)
            return ((Frames) state).frames.size() - ((Frames) state).position;
        return Samples.of(state).available();
    }

    /** Frame streams are read whole; a sample stream is active while samples may be added. */
    static boolean isActive(IAudioStream self) {
        Object state = Handles.get(self);
        return !(state instanceof Frames) && Samples.of(state).active;
    }
}
