/*
 * Stand-in engine (not product code): the state of an asynchronous recognizer and of its results.
 * The recognizer hears the words that go with the audio (the text of the sample stream: a .txt
 * beside the WAV file, or text set on the stand-in audio source): each non-empty line is one
 * result, the audio shared evenly among the lines; a stream without text gives no result. Results
 * go out through the bridges of the registered listener adapters ("resultReady").
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Recognition {
    private Recognition() {
    }

    /** An IAsyncRecognizer. */
    static final class Recognizer {
        final String kind;
        final Object provider;
        final List<JavaEventBridge> bridges = new ArrayList<>();
        long nextResultId = 1;

        Recognizer(String kind, Object provider) {
            this.kind = kind;
            this.provider = provider;
        }
    }

    /** An AsyncResult (and its one alternative). */
    static final class Result {
        final long id, startTime, lengthMs;
        final String text;

        Result(long id, long startTime, long lengthMs, String text) {
            this.id = id;
            this.startTime = startTime;
            this.lengthMs = lengthMs;
            this.text = text;
        }

        String detail() {
            return new JSONObject().put("text", text).put("startTime", startTime).put("audioLength", lengthMs).toString();
        }
    }

    /** Recognizes the rest of s and sends its results to the listeners of self. */
    static void recognize(IAsyncRecognizer self, Samples s) throws Throwable {
        Recognizer r = Handles.get(self);
        long start = s.startTime + s.position * 1000L / s.rate;
        long lengthMs = s.available() * 1000L / s.rate;
        s.skip(s.available());
        List<String> lines = new ArrayList<>();
        if (s.text != null)
            for (String line : s.text.split("\\R"))
                if (!line.isBlank())
                    lines.add(line.strip().replaceAll("\\s+", " "));
        for (int i = 0; i < lines.size(); i++) {
            Result res;
            synchronized (r) {
                res = new Result(r.nextResultId++, start + i * lengthMs / lines.size(), lengthMs / lines.size(), lines.get(i));
            }
            List<JavaEventBridge> bridges;
            synchronized (r.bridges) {
                bridges = new ArrayList<>(r.bridges);
            }
            for (JavaEventBridge b : bridges)
                b.fire("resultReady", self, Handles.wrap(AsyncResult.class, res));
        }
    }
}
