/*
 * Stand-in engine (not product code): AudioConversionTools, decoding WAV, AU and AIFF files with
 * javax.sound.sampled: 8- or 16-bit PCM, channels mixed down to mono (their mean), on the 16-bit
 * scale. A stream read from a file (FileInputStream) takes the words of the .txt beside it.
 */
package anymodal.audio;

import anymodal.Handles;
import anymodal.base.FileInputStreamNatives;
import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class AudioConversionToolsNatives {
    private static final Set<String> EXTENSIONS = Set.of("wav", "au", "snd", "aif", "aiff", "aifc");

    private AudioConversionToolsNatives() {
    }

    static ISampleStream readSampleStreamFromStream(IInputStream in, String fileExt) throws IOException {
        InputStream state = Handles.get(in);
        Samples samples = read(state, fileExt);
        samples.text = Samples.textBeside(FileInputStreamNatives.fileName(state));
        return Handles.wrap(ISampleStream.class, samples);
    }

    /** The samples of an audio file in the format of its extension. */
    public static Samples read(InputStream in, String fileExt) throws IOException {
        if (!EXTENSIONS.contains(fileExt.toLowerCase(Locale.ROOT)))
            throw new IOException("the stand-in engine cannot decode ." + fileExt + " audio (only WAV, AU, AIFF)");
        AudioInputStream ais;
        try {
            ais = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("not a ." + fileExt + " file the stand-in engine can read: " + e.getMessage());
        }
        AudioFormat f = ais.getFormat();
        boolean signed = f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED);
        int bits = f.getSampleSizeInBits();
        if (!(signed || f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) || (bits != 8 && bits != 16))
            throw new IOException("the stand-in engine reads only 8- or 16-bit PCM ." + fileExt + " audio, not " + f);
        byte[] b = ais.readAllBytes();
        int channelN = f.getChannels();
        int sampleBytes = bits / 8;
        float[] data = new float[b.length / (sampleBytes * channelN)];
        for (int t = 0, at = 0; t < data.length; t++) {
            float sum = 0;
            for (int c = 0; c < channelN; c++, at += sampleBytes) {
                int v;
                if (bits == 8)
                    v = (signed ? b[at] : (b[at] & 0xff) - 128) << 8;
                else if (f.isBigEndian())
                    v = (b[at] << 8) | (b[at + 1] & 0xff);
                else
                    v = (b[at + 1] << 8) | (b[at] & 0xff);
                if (bits == 16 && !signed)
                    v = (v & 0xffff) - 32768;
                sum += v;
            }
            data[t] = sum / channelN;
        }
        return new Samples(data, Math.round(f.getSampleRate()));
    }
}
