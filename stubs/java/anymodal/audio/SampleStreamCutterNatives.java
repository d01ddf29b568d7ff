/*
 * Stand-in engine (not product code): SampleStreamCutter, a new stream of frames
 * [begFrame, endFrame) of its source, both clamped to [0, frames of the source]; its start time
 * is the source's moved on by begFrame (in the source's unit per second of frames: ms).
 */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.ISampleStream;

import java.util.Arrays;

public final class SampleStreamCutterNatives {
    private SampleStreamCutterNatives() {
    }

    static ISampleStream construct(ISampleStream source, int begFrame, int endFrame) {
        Samples s = Samples.of(Handles.get(source));
        int beg = Math.max(0, Math.min(begFrame, s.data.length));
        int end = Math.max(beg, Math.min(endFrame, s.data.length));
        Samples cut = new Samples(Arrays.copyOfRange(s.data, beg, end), s.rate);
        cut.startTime = s.startTime + beg * 1000L / s.rate;
        return Handles.wrap(ISampleStream.class, cut);
    }
}
