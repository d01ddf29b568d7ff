/*
 * Stand-in engine (not product code): AsyncRecognizer (see Recognition). Encoded audio: the stand-in
 * decodes no Opus, Ogg Opus or Speex (no decoder is served here) and refuses them; it takes WAV
 * (RIFF, 8/16-bit PCM) given as encodingFormat ENCODEDAUDIOFORMAT_WAV (100, a stand-in value), with
 * the words of the .txt beside the file the stream reads. The spoken portion of a corrected text is
 * its words that match, in order, the words of the results (longest common subsequence, case and
 * punctuation ignored). Its DataTransfer is the recognizer's count of the audio and results it
 * transferred (Recognition.Transfer). The VAD load state (the stand-in's numbers): 0, no detector,
 * for naive push-to-talk (the factory's recognizers); 1, loaded, for padding push-to-talk and open
 * mic, which use the stand-in's level detector, ready at once. The connection detail is a JSON
 * object of the recognizer's kind (how it was built: "local", "test", "provided", ...), its
 * connection timeout and maximum inactive seconds as constructed (0 for the factory's), and the
 * audio (audioMs) and results it transferred; the stand-in recognizer connects to no server.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.Samples;
import anymodal.base.FileInputStreamNatives;
import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.AudioEventSource;
import com.talmezo.cds.interactive.AudioSegment;
import com.talmezo.cds.interactive.DataTransfer;
import com.talmezo.cds.interactive.IRecognizerProvider;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.TaskExecutionContext;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class AsyncRecognizerNatives {
    /** The encodingFormat of WAV audio for submitEncodedAudio (a stand-in value, not a product one). */
    public static final int ENCODEDAUDIOFORMAT_WAV = 100;

    private AsyncRecognizerNatives() {
    }

    static long AsyncRecognizer_(IRecognizerProvider recognizer, int connectionTimeoutSeconds, TaskExecutionContext taskExecutionContext,
            int maxInactiveSeconds, int vadType, IUserManager userManagerEx) {
        Recognition.Recognizer r = new Recognition.Recognizer("provided", recognizer);
        r.connectionTimeoutSeconds = connectionTimeoutSeconds;
        r.maxInactiveSeconds = maxInactiveSeconds;
        r.vadType = vadType;
        return Handles.add(r);
    }

    static DataTransfer getDataTransfer(AsyncRecognizer self) {
        return Handles.wrap(DataTransfer.class, Handles.<Recognition.Recognizer>get(self).transfer);
    }

    static int getVadLoadState(AsyncRecognizer self) {
        return (Handles.<Recognition.Recognizer>get(self).vadType == AudioEventSource.RecordingMode.NAIVE_PUSH_TO_TALK.intValue()) ? 0 : 1;
    }

    static String getConnectionDetailJson(AsyncRecognizer self) {
        Recognition.Recognizer r = Handles.get(self);
        synchronized (r) {
            return new JSONObject().put("kind", r.kind).put("connectionTimeoutSeconds", r.connectionTimeoutSeconds)
                    .put("maxInactiveSeconds", r.maxInactiveSeconds).put("audioMs", r.transfer.audioMs).put("results", r.transfer.results).toString();
        }
    }

    static IRecognizerProvider getRecognizerProvider(AsyncRecognizer self) {
        return (IRecognizerProvider) Handles.<Recognition.Recognizer>get(self).provider;
    }

    static void recordFromAudioStream(AsyncRecognizer self, ISampleStream audioStream) throws Throwable {
        Recognition.recognize(self, Samples.of(Handles.get(audioStream)));
    }

    static void testWithAudioStream(AsyncRecognizer self, ISampleStream audioStream) throws Throwable {
        Recognition.recognize(self, Samples.of(Handles.get(audioStream)));
    }

    static void submitEncodedAudio(AsyncRecognizer self, IInputStream inputStream, int length, long formatAndFlags, int encodingFormat)
            throws Throwable {
        if (encodingFormat != ENCODEDAUDIOFORMAT_WAV) {
            String name = (encodingFormat == AudioSegment.EncodedAudioFormat.ENCODEDAUDIOFORMAT_SPEEX.intValue()) ? "Speex"
                    : (encodingFormat == AudioSegment.EncodedAudioFormat.ENCODEDAUDIOFORMAT_OPUS.intValue()) ? "Opus"
                    : (encodingFormat == AudioSegment.EncodedAudioFormat.ENCODEDAUDIOFORMAT_OGG_OPUS.intValue()) ? "Ogg Opus"
                    : "format " + encodingFormat;
            throw new UnsupportedOperationException("the stand-in engine cannot decode " + name + " audio; submit WAV (RIFF PCM) with encodingFormat "
                    + ENCODEDAUDIOFORMAT_WAV);
        }
        InputStream in = Handles.get(inputStream);
        Samples s = AudioConversionToolsNatives.read(new ByteArrayInputStream(in.readNBytes(length)), "wav");
        s.text = Samples.textBeside(FileInputStreamNatives.fileName(in));
        Recognition.recognize(self, s);
    }

    static String getSpokenPortionOfFinalCorrectedText(String text, AsyncResult[] result) {
        String[] words = text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
        List<String> heard = new ArrayList<>();
        for (AsyncResult r : result)
            for (String w : Handles.<Recognition.Result>get(r).text.split("\\s+"))
                if (!w.isEmpty())
                    heard.add(key(w));
        int n = words.length, m = heard.size();
        int[][] l = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--)
            for (int j = m - 1; j >= 0; j--)
                l[i][j] = key(words[i]).equals(heard.get(j)) ? l[i + 1][j + 1] + 1 : Math.max(l[i + 1][j], l[i][j + 1]);
        List<String> spoken = new ArrayList<>();
        for (int i = 0, j = 0; i < n && j < m;) {
            if (key(words[i]).equals(heard.get(j))) {
                spoken.add(words[i]);
                i++;
                j++;
            } else if (l[i + 1][j] >= l[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return String.join(" ", spoken);
    }

    private static String key(String word) {
        return word.replaceAll("[\\p{Punct}]", "").toLowerCase();
    }
}
