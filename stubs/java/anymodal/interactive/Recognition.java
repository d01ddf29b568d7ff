/*
 * Stand-in engine (not product code): the state of an asynchronous recognizer and of its results.
 * The recognizer hears the words that go with the audio (the text of the sample stream: a .txt
 * beside the WAV file, or text set on the stand-in audio source): each non-empty line is one
 * result, the audio shared evenly among the lines; a stream without text gives no result. Results
 * go out through the bridges of the registered listener adapters ("resultReady"). An utterance
 * that a public rule of an enabled grammar field matches (GrammarFields; fields tried in the order
 * they were added) is a result of that field: field id its name, field type "GRAMMAR", the tag
 * values in the detail; any other is dictation (field id and type ""). A recognizer counts the
 * audio (ms) and results it transferred (its DataTransfer). A local recognizer logs its session
 * through the client-side recognizer of the default channel, if one is built and logs sessions
 * (ClientSideRecognizerNatives, SessionLogs).
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Recognition {
    private Recognition() {
    }

    /** An IAsyncRecognizer. */
    static final class Recognizer {
        final String kind;
        final Object provider;
        final List<JavaEventBridge> bridges = new ArrayList<>();
        /** The grammar fields by name, in the order added; they and their enabled flags are guarded by this. */
        final Map<String, GrammarFields.Field> fields = new LinkedHashMap<>();
        long nextResultId = 1;
        /** As AsyncRecognizer_ was given them; 0 for the factory's recognizers. */
        int connectionTimeoutSeconds, maxInactiveSeconds, vadType;
        final Transfer transfer = new Transfer();
        /** Its session log, from its first logged stream on (guarded by the client-side recognizer logging it). */
        SessionLogs.Session session;

        Recognizer(String kind, Object provider) {
            this.kind = kind;
            this.provider = provider;
        }
    }

    /** The state of a recognizer's DataTransfer: the audio (ms) and results it transferred, guarded by the recognizer. */
    static final class Transfer {
        long audioMs, results;
    }

    /** An AsyncResult (and its one alternative): dictation (fieldId "", no tags) or of a grammar field. */
    static final class Result {
        final long id, startTime, lengthMs;
        final String text, fieldId, fieldType;
        final Map<String, String> tags;

        Result(long id, long startTime, long lengthMs, String text, String fieldId, Map<String, String> tags) {
            this.id = id;
            this.startTime = startTime;
            this.lengthMs = lengthMs;
            this.text = text;
            this.fieldId = fieldId;
            this.fieldType = fieldId.isEmpty() ? "" : "GRAMMAR";
            this.tags = tags;
        }

        /** The tag values as strings, then text, startTime and audioLength (ms), which a tag does not replace. */
        String detail() {
            JSONObject d = new JSONObject();
            tags.forEach(d::put);
            return d.put("text", text).put("startTime", startTime).put("audioLength", lengthMs).toString();
        }
    }

    /** Recognizes the rest of s and sends its results to the listeners of self. */
    static void recognize(IAsyncRecognizer self, Samples s) throws Throwable {
        Recognizer r = Handles.get(self);
        long start = s.startTime + s.position * 1000L / s.rate;
        int n = s.available();
        long lengthMs = n * 1000L / s.rate;
        ClientSideRecognizerNatives.State client = r.kind.equals("local")
                ? ClientSideRecognizerNatives.of(AsyncRecognizerFactoryNatives.getRecognizerDefaultChannel()) : null;
        float[] audio = (client == null) ? null : Arrays.copyOfRange(s.data, s.position, s.position + n);
        s.skip(n);
        List<String> lines = new ArrayList<>();
        if (s.text != null)
            for (String line : s.text.split("\\R"))
                if (!line.isBlank())
                    lines.add(line.strip().replaceAll("\\s+", " "));
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String fieldId = "";
            Map<String, String> tags = Map.of();
            List<GrammarFields.Field> fields = new ArrayList<>();
            synchronized (r) {
                for (GrammarFields.Field f : r.fields.values())
                    if (f.enabled)
                        fields.add(f);
            }
            String[] words = GrammarFields.words(lines.get(i));
            for (GrammarFields.Field f : fields) {
                Map<String, String> m = GrammarFields.match(f, words);
                if (m != null) {
                    fieldId = f.name;
                    tags = m;
                    break;
                }
            }
            Result res;
            synchronized (r) {
                res = new Result(r.nextResultId++, start + i * lengthMs / lines.size(), lengthMs / lines.size(), lines.get(i), fieldId, tags);
                r.transfer.results++;
            }
            results.add(res);
            List<JavaEventBridge> bridges;
            synchronized (r.bridges) {
                bridges = new ArrayList<>(r.bridges);
            }
            for (JavaEventBridge b : bridges)
                b.fire("resultReady", self, Handles.wrap(AsyncResult.class, res));
        }
        synchronized (r) {
            r.transfer.audioMs += lengthMs;
        }
        if (client != null)
            SessionLogs.write(client, r, audio, s.rate, start, results);
    }
}
