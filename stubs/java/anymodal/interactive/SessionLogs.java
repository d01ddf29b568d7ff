/*
 * Stand-in engine (not product code): the stand-in's own session log format, a UTF-8 text file
 * read by ClientSideRecognizer.readSessionLog. One item a line, blank lines and lines starting
 * with # skipped:
 *
 *   firstAudioId <id>                                      (absent: a log written before audio ids were logged)
 *   user <profile name>                                    (read, not kept)
 *   stream <startTimeMs> <WAV file, relative to the log's directory>
 *   result <resultId> <audioId> <startTimeMs> <resultAudioLengthMs> [<text>]
 *
 * Stream k (in file order) holds audio id firstAudioId + k; times are absolute milliseconds, so a
 * result starts (startTimeMs - stream startTimeMs) into its stream; the text's words are the
 * result's tokens. The log's audio is an EditableAudioStream of those streams, each read from its
 * start by getStream.
 *
 * Writing (ClientSideRecognizer.configureSessionLogging): each local AsyncRecognizer of the
 * client-side recognizer's channel (Recognition) logs its session to
 * <storage manager's directory>/session-logs/session-<n>.log, n one more than the highest there; a
 * new log first removes the oldest so that at most maxSessionLogCount remain. Each stream it
 * recognizes takes the next audio id of the client-side recognizer (the first is 1) and logs its
 * results; with logAudio its audio, up to maxSessionStreamBytes of 16-bit PCM, is written to
 * session-<n>-<audioId>.wav beside the log; with logUserIDs the log names the profile of the
 * client-side recognizer's IRecognizer (if it has one); with logToConsole every line also goes to
 * the engine's info log.
 */
package anymodal.interactive;

import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.Samples;
import anymodal.capture.ActionFactoryNatives;
import com.talmezo.recognition.IUserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class SessionLogs {
    private static final Pattern LOG_NAME = Pattern.compile("session-(\\d+)\\.log");

    /** The state of a SessionLog. */
    public static final class Log {
        Integer firstAudioId;
        final List<Samples> streams = new ArrayList<>();
        final List<SegmentResultNatives.Segment> results = new ArrayList<>();
    }

    /** A session being logged: the client-side recognizer logging it, its log file, number and audio ids. */
    static final class Session {
        final ClientSideRecognizerNatives.State client;
        final Path file;
        final int number, firstAudioId;
        int streamN;

        Session(ClientSideRecognizerNatives.State client, Path file, int number, int firstAudioId) {
            this.client = client;
            this.file = file;
            this.number = number;
            this.firstAudioId = firstAudioId;
        }
    }

    private SessionLogs() {
    }

    static Log read(String filePath) throws IOException {
        Path file = Path.of(filePath);
        Log log = new Log();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 3);
            if (f[0].isEmpty() || f[0].startsWith("#") || f[0].equals("user"))
                continue;
            if (f[0].equals("firstAudioId")) {
                log.firstAudioId = Integer.valueOf(f[1]);
            } else if (f[0].equals("stream")) {
                Path wav = file.toAbsolutePath().resolveSibling(f[2]);
                try (InputStream in = Files.newInputStream(wav)) {
                    Samples s = AudioConversionToolsNatives.read(in, "wav");
                    s.startTime = Long.parseLong(f[1]);
                    log.streams.add(s);
                }
            } else if (f[0].equals("result")) {
                String[] r = line.trim().split("\\s+", 6);
                List<String> words = (r.length < 6) ? List.of() : List.of(r[5].split("\\s+"));
                log.results.add(new SegmentResultNatives.Segment(Integer.parseInt(r[1]), Integer.parseInt(r[2]), Long.parseLong(r[3]),
                        Integer.parseInt(r[4]), words));
            } else {
                throw new IOException("not a line of a stand-in session log: " + line);
            }
        }
        return log;
    }

    /**
     * Logs a stream that local recognizer r heard from start (ms), its audio and results, if c logs
     * sessions; r's session log is started on its first logged stream.
     */
    static void write(ClientSideRecognizerNatives.State c, Recognition.Recognizer r, float[] audio, int rate, long start,
            List<Recognition.Result> results) throws IOException {
        synchronized (c) {
            if (c.maxSessionLogCount <= 0)
                return;
            Path dir = StorageManagerNatives.dir(c.storageManager).toPath().resolve("session-logs");
            List<String> lines = new ArrayList<>();
            if (r.session == null || r.session.client != c) {
                r.session = start(c, dir);
                lines.add("firstAudioId " + r.session.firstAudioId);
                IUserProfile user = (c.recognizer == null) ? null : c.recognizer.getUserProfile();
                if (c.logUserIDs && user != null)
                    lines.add("user " + user.getProfileName());
            }
            Session s = r.session;
            int audioId = s.firstAudioId + s.streamN++;
            c.nextAudioId = audioId + 1;
            if (c.logAudio) {
                String wav = "session-" + s.number + "-" + audioId + ".wav";
                int n = Math.min(audio.length, Math.max(0, c.maxSessionStreamBytes / 2));
                Files.write(dir.resolve(wav), ActionFactoryNatives.wav(new Samples(Arrays.copyOf(audio, n), rate)));
                lines.add("stream " + start + " " + wav);
            }
            for (Recognition.Result res : results)
                lines.add("result " + res.id + " " + audioId + " " + res.startTime + " " + res.lengthMs + " " + res.text);
            Files.write(s.file, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            if (c.logToConsole)
                for (String line : lines)
                    com.jalmevan.xcalibur.base.Log.getInfo().writeln(line);
        }
    }

    /** A new session log of c in dir, after removing the oldest logs there beyond c's maxSessionLogCount - 1 (and their audio). */
    private static Session start(ClientSideRecognizerNatives.State c, Path dir) throws IOException {
        Files.createDirectories(dir);
        TreeMap<Integer, Path> logs = new TreeMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            files.forEach(p -> {
                Matcher m = LOG_NAME.matcher(p.getFileName().toString());
                if (m.matches())
                    logs.put(Integer.valueOf(m.group(1)), p);
            });
        }
        int number = logs.isEmpty() ? 1 : logs.lastKey() + 1;
        while (logs.size() >= c.maxSessionLogCount) {
            int old = logs.pollFirstEntry().getKey();
            try (Stream<Path> files = Files.list(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String name = p.getFileName().toString();
                    if (name.equals("session-" + old + ".log") || name.startsWith("session-" + old + "-"))
                        Files.delete(p);
                }
            }
        }
        return new Session(c, dir.resolve("session-" + number + ".log"), number, c.nextAudioId);
    }
}
