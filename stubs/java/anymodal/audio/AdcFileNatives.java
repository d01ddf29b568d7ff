/*
 * Stand-in engine (not product code): AdcFile, a raw sample file read whole at open. Encodings:
 * msb/lsb 16-bit signed big/little endian, ulaw/alaw G.711 (8 bits), lin 8-bit linear PCM,
 * unsigned with 128 as zero (as 8-bit WAV stores it); all brought to the 16-bit scale. An
 * utterance read takes the words of the .txt beside the file.
 */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.AdcFile;
import com.jalmevan.xcalibur.audio.AdcUtt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AdcFileNatives {
    /** The state of an AdcFile: the open file's bytes and format, bytes null when closed. */
    static final class Raw {
        byte[] bytes;
        String fileName;
        int headerN;
        int channelN;
        int rate;
        String encoding;
    }

    private AdcFileNatives() {
    }

    static long AdcFile_() {
        return Handles.add(new Raw());
    }

    static void close(AdcFile self) {
        Handles.<Raw>get(self).bytes = null;
    }

    static void open(AdcFile self, String fileName, int headerN, int channelN, int sampleRate, String encoding)
            throws IOException {
        bytesPerSample(encoding);
        if (channelN < 1 || headerN < 0 || sampleRate < 1)
            throw new IllegalArgumentException("bad format of " + fileName + ": headerN " + headerN
                    + ", channelN " + channelN + ", sampleRate " + sampleRate);
        Raw r = Handles.get(self);
        r.bytes = Files.readAllBytes(Path.of(fileName));
        r.fileName = fileName;
        r.headerN = headerN;
        r.channelN = channelN;
        r.rate = sampleRate;
        r.encoding = encoding;
    }

    static AdcUtt read(AdcFile self, String key, int channelX, double from, double to, double gain) {
        Raw r = Handles.get(self);
        if (r.bytes == null)
            throw new IllegalStateException("AdcFile: no file open to read " + key);
        if (channelX < 0 || channelX >= r.channelN)
            throw new IllegalArgumentException("channel " + channelX + " of " + r.channelN + " in " + r.fileName);
        int sampleBytes = bytesPerSample(r.encoding);
        int frameBytes = sampleBytes * r.channelN;
        int total = Math.max(0, (r.bytes.length - r.headerN) / frameBytes);
        int start = Math.min(total, Math.max(0, (int) (from * r.rate)));
        int end = (to <= 0) ? total : Math.max(start, Math.min(total, (int) (to * r.rate)));
        float[] data = new float[end - start];
        for (int i = 0; i < data.length; i++) {
            int at = r.headerN + (start + i) * frameBytes + channelX * sampleBytes;
            data[i] = (float) (decode(r.encoding, r.bytes, at) * gain);
        }
        Samples utt = new Samples(data, r.rate);
        utt.text = Samples.textBeside(r.fileName);
        utt.startTime = start;
        return Handles.wrap(AdcUtt.class, utt);
    }

    private static int bytesPerSample(String encoding) {
        switch (encoding) {
        case "msb":
        case "lsb":
            return 2;
        case "ulaw":
        case "alaw":
        case "lin":
            return 1;
        default:
            throw new IllegalArgumentException("unknown raw encoding " + encoding);
        }
    }

    private static int decode(String encoding, byte[] b, int at) {
        switch (encoding) {
        case "msb":
            return (short) ((b[at] << 8) | (b[at + 1] & 0xff));
        case "lsb":
            return (short) ((b[at + 1] << 8) | (b[at] & 0xff));
        case "ulaw":
            return ulaw(b[at]);
        case "alaw":
            return alaw(b[at]);
        default:
            return ((b[at] & 0xff) - 128) << 8;
        }
    }

    /** G.711 mu-law to 16-bit linear. */
    static int ulaw(byte code) {
        int u = ~code & 0xff;
        int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
        return ((u & 0x80) != 0) ? 0x84 - t : t - 0x84;
    }

    /** G.711 A-law to 16-bit linear. */
    static int alaw(byte code) {
        int a = (code & 0xff) ^ 0x55;
        int t = (a & 0x0f) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0)
            t += 8;
        else
            t = (t + 0x108) << (seg - 1);
        return ((a & 0x80) != 0) ? t : -t;
    }
}
