/*
 * Stand-in engine (not product code): the state of a sample stream (ISampleStream and its
 * subclasses): mono samples on the 16-bit scale, the sampling rate and the read position; the
 * words that go with the audio (for the stand-in recognizer: a .txt beside the audio file, or text
 * set on the stand-in audio source), the position of the first sample in the audio it was taken
 * from, and whether samples may still be added (a SampleStreamBuffer until deactivate()).
 */
package anymodal.audio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public final class Samples {
    public volatile float[] data;
    public final int rate;
    public int position;
    public String text;
    public long startTime;
    public volatile boolean active;

    public Samples(float[] data, int rate) {
        this.data = data;
        this.rate = rate;
    }

    /** The samples of a stream's state: a Samples, or the source of a SampleStreamLogger's Logger. */
    public static Samples of(Object state) {
        return (state instanceof Logger) ? ((Logger) state).source : (Samples) state;
    }

    /** A new stream of data at rate with the text and start time of this one. */
    public Samples derived(float[] data, int rate) {
        Samples s = new Samples(data, rate);
        s.text = text;
        s.startTime = startTime;
        return s;
    }

    /** The text of the .txt file beside an audio file (same name, extension .txt), null if none. */
    public static String textBeside(String audioFile) {
        if (audioFile == null)
            return null;
        Path audio = Path.of(audioFile);
        String name = audio.getFileName().toString();
        Path txt = audio.resolveSibling(((name.lastIndexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : name) + ".txt");
        try {
            return Files.isRegularFile(txt) ? Files.readString(txt, StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The next sample, NaN at the end. */
    public float next() {
        return (position < data.length) ? data[position++] : Float.NaN;
    }

    /** Skips up to n samples; gives how many were skipped. */
    public synchronized int skip(int n) {
        int k = Math.max(0, Math.min(n, data.length - position));
        position += k;
        return k;
    }

    public synchronized int available() {
        return data.length - position;
    }

    /** Up to n of the available samples, rounded to 16 bits. */
    public synchronized short[] read(int n) {
        short[] out = new short[Math.max(0, Math.min(n, data.length - position))];
        for (int i = 0; i < out.length; i++)
            out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(data[position++])));
        return out;
    }

    /** Appends n samples of d from off. */
    public synchronized void append(short[] d, int off, int n) {
        float[] grown = Arrays.copyOf(data, data.length + n);
        for (int i = 0; i < n; i++)
            grown[data.length + i] = d[off + i];
        data = grown;
    }
}
