/*
 * Stand-in engine (not product code): RecorderFactory and the recorder stand-in. A recording
 * device plays a WAV file: the one the system property anymodal.recorder.<dev> names, else
 * anymodal.recorder. Each resume() records the whole file (resampled to the recorder's rate),
 * with the words of the .txt beside it, and the recording ends with the file; without a file
 * resume() fails as a missing device would. Channel and stereo flag are stored (recording is mono).
 */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IRecorder;

public final class RecorderFactoryNatives {
    /** The state of an IRecorder. */
    static final class Recorder {
        final int rate;
        final int dev;
        final int channel;
        final boolean stereo;
        Samples recording;

        Recorder(int rate, int dev, int channel, boolean stereo) {
            this.rate = rate;
            this.dev = dev;
            this.channel = channel;
            this.stereo = stereo;
        }

        String wavFile() {
            return System.getProperty("anymodal.recorder." + dev, System.getProperty("anymodal.recorder"));
        }
    }

    private RecorderFactoryNatives() {
    }

    static IRecorder construct(int frameRate, int dev, int channel, boolean stereo) {
        return Handles.wrap(IRecorder.class, new Recorder(frameRate, dev, channel, stereo));
    }
}
