/* Stand-in engine (not product code): IRecorder, over a RecorderFactoryNatives.Recorder state. */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IRecorder;
import com.talmezo.audio.ISampleStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IRecorderNatives {
    private IRecorderNatives() {
    }

    static IAudioStream resume(IRecorder self) throws IOException {
        RecorderFactoryNatives.Recorder r = Handles.get(self);
        String wav = r.wavFile();
        if (wav == null)
            throw new IOException("recording device " + r.dev + " has no audio (set anymodal.recorder to a WAV file)");
        Samples s;
        try (InputStream in = new FileInputStream(wav)) {
            s = AudioConversionToolsNatives.read(in, "wav");
        }
        s.text = Samples.textBeside(wav);
        ISampleStream stream = Handles.wrap(ISampleStream.class, s);
        if (s.rate != r.rate)
            stream = SampleStreamResamplerNatives.resample(stream, r.rate, 0.95, 5.0);
        r.recording = Samples.of(Handles.get(stream));
        return stream;
    }

    static void suspend(IRecorder self) {
        RecorderFactoryNatives.Recorder r = Handles.get(self);
        if (r.recording != null)
            r.recording.active = false;
        r.recording = null;
    }
}
