/*
 * Stand-in engine (not product code): SampleStreamLogger2, a Samples state holding the rest of
 * its source stream, read at construction; each extract is a new Samples (with the source's words).
 */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.SampleStreamLogger2;

import java.util.Arrays;

public final class SampleStreamLogger2Natives {
    private SampleStreamLogger2Natives() {
    }

    static SampleStreamLogger2 construct(ISampleStream stream) {
        Samples s = Samples.of(Handles.get(stream));
        float[] data = Arrays.copyOfRange(s.data, s.position, s.data.length);
        s.position = s.data.length;
        return Handles.wrap(SampleStreamLogger2.class, s.derived(data, s.rate));
    }

    static ISampleStream extractAll(SampleStreamLogger2 self) {
        Samples l = Handles.get(self);
        return Handles.wrap(ISampleStream.class, l.derived(l.data, l.rate));
    }

    /** The samples [from,to), the range cut to what is buffered. */
    static ISampleStream extractSamples(SampleStreamLogger2 self, int from, int to) {
        Samples l = Handles.get(self);
        from = Math.max(0, Math.min(from, l.data.length));
        to = Math.max(from, Math.min(to, l.data.length));
        return Handles.wrap(ISampleStream.class, new Samples(Arrays.copyOfRange(l.data, from, to), l.rate));
    }
}
