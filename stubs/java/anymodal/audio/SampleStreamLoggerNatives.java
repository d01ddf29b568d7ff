/* Stand-in engine (not product code): SampleStreamLogger, a Logger over its source's Samples. */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.AdcUtt;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.SampleStreamLogger;

import java.util.Arrays;

public final class SampleStreamLoggerNatives {
    private SampleStreamLoggerNatives() {
    }

    static ISampleStream construct(ISampleStream stream) {
        return Handles.wrap(SampleStreamLogger.class, new Logger(Samples.of(Handles.get(stream))));
    }

    static AdcUtt getAdcUtt(SampleStreamLogger self) {
        Logger l = Handles.get(self);
        Samples s = l.source;
        synchronized (s) {
            return Handles.wrap(AdcUtt.class, s.derived(Arrays.copyOfRange(s.data, l.from, s.position), s.rate));
        }
    }
}
