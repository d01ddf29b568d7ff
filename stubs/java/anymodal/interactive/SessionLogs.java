/*
 * Stand-in engine (not product code): the stand-in's own session log format, a UTF-8 text file
 * read by ClientSideRecognizer.readSessionLog. One item a line, blank lines and lines starting
 * with # skipped:
 *
 *   firstAudioId <id>                                      (absent: a pre-CDS-3090 log)
 *   stream <startTimeMs> <WAV file, relative to the log's directory>
 *   result <resultId> <audioId> <startTimeMs> <resultAudioLengthMs>
 *
 * Stream k (in file order) holds audio id firstAudioId + k; times are absolute milliseconds, so a
 * result starts (startTimeMs - stream startTimeMs) into its stream. The log's audio is an
 * EditableAudioStream of those streams, each read from its start by getStream.
 */
package anymodal.interactive;

import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.Samples;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class SessionLogs {
    /** The state of a SegmentResult read from a log. */
    public static final class Segment {
        final int resultId;
        final int audioId;
        final long startTime;
        final int audioLength;

        Segment(int resultId, int audioId, long startTime, int audioLength) {
            this.resultId = resultId;
            this.audioId = audioId;
            this.startTime = startTime;
            this.audioLength = audioLength;
        }
    }

    /** The state of a SessionLog. */
    public static final class Log {
        Integer firstAudioId;
        final List<Samples> streams = new ArrayList<>();
        final List<Segment> results = new ArrayList<>();
    }

    private SessionLogs() {
    }

    static Log read(String filePath) throws IOException {
        Path file = Path.of(filePath);
        Log log = new Log();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 3);
            if (f[0].isEmpty() || f[0].startsWith("#"))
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
                String[] r = line.trim().split("\\s+");
                log.results.add(new Segment(Integer.parseInt(r[1]), Integer.parseInt(r[2]), Long.parseLong(r[3]), Integer.parseInt(r[4])));
            } else {
                throw new IOException("not a line of a stand-in session log: " + line);
            }
        }
        return log;
    }
}
