/* Stand-in engine (not product code): DsrStreamLogger, the frames taken so far from a Frames source. */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.InputStream2DsrStream;
import com.talmezo.audio.DsrStreamLogger;
import com.talmezo.audio.IDsrStream;

import java.util.ArrayList;
import java.util.List;

public final class DsrStreamLoggerNatives {
    /** The state of a DsrStreamLogger. */
    static final class Logger {
        final Frames source;
        final List<float[]> frames = new ArrayList<>();

        Logger(Frames source) {
            this.source = source;
        }
    }

    private DsrStreamLoggerNatives() {
    }

    static DsrStreamLogger construct(InputStream2DsrStream stream) {
        return Handles.wrap(DsrStreamLogger.class, new Logger(Handles.get(stream)));
    }

    /** The frames [from,to) of the buffer, the range cut to what is buffered. */
    static IDsrStream extract(DsrStreamLogger self, int from, int to) {
        Logger l = Handles.get(self);
        int n = l.frames.size();
        from = Math.max(0, Math.min(from, n));
        to = Math.max(from, Math.min(to, n));
        return Handles.wrap(IDsrStream.class,
                new Frames(new ArrayList<>(l.frames.subList(from, to)), l.source.dimN, l.source.rate));
    }

    static int skipFrames(DsrStreamLogger self, int frameN) {
        Logger l = Handles.get(self);
        Frames s = l.source;
        int k = Math.max(0, Math.min(frameN, s.frames.size() - s.position));
        l.frames.addAll(s.frames.subList(s.position, s.position + k));
        s.position += k;
        return k;
    }
}
