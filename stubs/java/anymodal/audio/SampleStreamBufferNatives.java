/*
 * Stand-in engine (not product code): SampleStreamBuffer, a growing Samples, active until
 * deactivate(). A buffer made for a segment the voice activity detector gave out (same rate and
 * start time) takes the segment's words.
 */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.SampleStreamBuffer;

public final class SampleStreamBufferNatives {
    private SampleStreamBufferNatives() {
    }

    static long SampleStreamBuffer_(int frameRate, long startTime) {
        Samples s = new Samples(new float[0], frameRate);
        s.startTime = startTime;
        s.active = true;
        s.text = Vad.claimText(frameRate, startTime);
        return Handles.add(s);
    }

    static void writeResizing(SampleStreamBuffer self, short[] data, int off, int n) {
        Handles.<Samples>get(self).append(data, off, n);
    }

    static void deactivate(SampleStreamBuffer self) {
        Handles.<Samples>get(self).active = false;
    }
}
