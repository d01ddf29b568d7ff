/*
 * Stand-in engine (not product code): the state of a voice activity detector. The source is cut
 * into 10 ms frames; a frame is speech when its RMS level reaches the threshold of the
 * sensitivity (-20 dBFS at 0 down to -60 dBFS at 1). A segment runs from the first speech frame
 * to the last one before endSilenceMs of non-speech (or the end of the source); segments with less
 * than minSpeechMs of speech are dropped as noise. Segment k takes line k of the source's words
 * (its non-empty lines). The timeout and the adaptive flag are stored.
 */
package anymodal.audio;

import java.util.HashMap;
import java.util.Map;

public final class Vad {
    /** Words of segments given out, by rate and start time, until a SampleStreamBuffer claims them. */
    private static final Map<String, String> segmentTexts_ = new HashMap<>();

    final int minSpeechMs;
    final int endSilenceMs;
    int timeoutMs;
    final boolean adaptive;
    float sensitivity = 0.5f;
    float level;
    Samples source;
    Samples current;
    private int scan;
    private int segStart = -1;
    private int speechEnd;
    private int speechN;
    private int segmentN;
    private boolean finished;

    Vad(int minSpeechMs, int endSilenceMs, int timeoutMs, boolean adaptive) {
        this.minSpeechMs = minSpeechMs;
        this.endSilenceMs = endSilenceMs;
        this.timeoutMs = timeoutMs;
        this.adaptive = adaptive;
    }

    static float threshold(float sensitivity) {
        return (float) (32768 * Math.pow(10, (-20 - 40 * sensitivity) / 20));
    }

    static synchronized String claimText(int rate, long startTime) {
        return segmentTexts_.remove(rate + "@" + startTime);
    }

    void setSource(Samples s) {
        source = s;
        current = null;
        scan = 0;
        segStart = -1;
        speechN = 0;
        segmentN = 0;
        finished = (s == null);
    }

    boolean isFinished() {
        return finished;
    }

    /** The next segment, waiting at most ms for the source to give one; null if none. */
    Samples nextSegment(int ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (source != null && !finished) {
            Samples src = source;
            int frame = Math.max(1, src.rate / 100);
            float[] d = src.data;
            while (scan + frame <= d.length) {
                double sum = 0;
                for (int i = scan; i < scan + frame; i++)
                    sum += d[i] * d[i];
                float rms = (float) Math.sqrt(sum / frame);
                level = Math.min(1f, rms / 32768f);
                if (rms >= threshold(sensitivity)) {
                    if (segStart < 0)
                        segStart = scan;
                    speechEnd = scan + frame;
                    speechN += frame;
                }
                scan += frame;
                if (segStart >= 0 && (long) (scan - speechEnd) * 1000 >= (long) endSilenceMs * src.rate) {
                    Samples seg = close(src);
                    if (seg != null)
                        return seg;
                }
            }
            if (!src.active) {
                Samples seg = (segStart >= 0) ? close(src) : null;
                if (seg != null)
                    return seg;
                finished = true;
                return null;
            }
            if (System.currentTimeMillis() >= deadline)
                return null;
            Thread.sleep(10);
        }
        return null;
    }

    private Samples close(Samples src) {
        int from = segStart;
        boolean speech = (long) speechN * 1000 >= (long) minSpeechMs * src.rate;
        segStart = -1;
        speechN = 0;
        if (!speech)
            return null;
        Samples seg = new Samples(java.util.Arrays.copyOfRange(src.data, from, speechEnd), src.rate);
        seg.startTime = src.startTime + from;
        seg.text = line(src.text, segmentN++);
        synchronized (Vad.class) {
            segmentTexts_.put(seg.rate + "@" + seg.startTime, seg.text);
        }
        current = seg;
        return seg;
    }

    private static String line(String text, int k) {
        if (text == null)
            return null;
        int n = 0;
        for (String l : text.split("\n"))
            if (!l.isBlank() && n++ == k)
                return l.trim();
        return null;
    }
}
