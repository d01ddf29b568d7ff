/*
 * Stand-in engine (not product code): ICaptureRecorder, over a Recorder state holding the edit
 * stream's mono samples (16-bit scale) and the position in it. The microphone is the recorder
 * stand-in's WAV: the file the system property anymodal.recorder.<device> names, else
 * anymodal.recorder (open(esFile, device)); each startRecording records that whole file at once,
 * at the current position: OVERWRITE replaces the samples from there (extending the stream),
 * INSERT inserts them, TRUNCATE drops everything from there on and appends them; the position
 * then stands after the recorded samples, and the state stays RECORDING until stopRecording. The
 * first recording fixes the stream's sampling rate; later files are resampled to it. Positions
 * (getCurrentPos, setCurrentPos, getMaxPos, addProperty) are in milliseconds, rePosition moves
 * the position by the given seconds (negative: back), addPropertyAbsolute takes a sample index.
 * Playback plays at once, without sound: the samples from the position to the end are "played"
 * (kept as the last playback, see played()), the position moves to the end and the state goes
 * back to IDLE; the speed factor is stored. abort() undoes the recording in progress.
 * concludeRecording() writes the edit stream (ActionFactory's stand-in format, "AMES") to the
 * recorder's file and leaves the recorder INACTIVE. Compression settings, sounds and indicators
 * are stored. Events go to the listeners through the bridge as stateChanged(int newState) and
 * positionChanged(int ms). getAudioEventSource() gives the recorder's audio event source, one per
 * recorder (AudioEventSourceNatives, push-to-talk, no delays): its microphone is the recorder's
 * device (mic id = the device, "" for none), and what it records and plays is its own.
 */
package anymodal.capture;

import anymodal.Handles;
import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.SampleStreamResamplerNatives;
import anymodal.audio.Samples;
import anymodal.interactive.AudioEventSourceNatives;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.capture.EditStreamProperty;
import com.talmezo.cds.capture.ICaptureRecorder;
import com.talmezo.cds.interactive.AudioEventSource;
import com.talmezo.cds.interactive.IAudioEventSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ICaptureRecorderNatives {
    static final int INACTIVE = 1, IDLE = 2, RECORDING = 3, PLAYING = 4;

    /** A property of the edit stream (the state of an EditStreamProperty). */
    public static final class Property {
        public final String name, value;
        public final boolean secure;
        /** Sample index. */
        public final long position;

        Property(String name, String value, boolean secure, long position) {
            this.name = name;
            this.value = value;
            this.secure = secure;
            this.position = position;
        }
    }

    /** The state of one recorder. */
    public static final class Recorder {
        public final String file, device;
        public float[] data = new float[0];
        public int rate;
        public int pos;
        public int state = IDLE;
        public float speed = 1f;
        public float[] played = new float[0];
        public boolean compression;
        public int quality, complexity;
        public int soundLength;
        public String startSound, stopSound;
        public boolean indicator1, indicator2;
        public final List<Property> properties = new ArrayList<>();
        final List<JavaEventBridge> bridges = new ArrayList<>();
        AudioEventSourceNatives.Source events;
        float[] beforeRecording;
        int posBeforeRecording;

        Recorder(String file, String device) {
            this.file = file;
            this.device = device;
        }

        String wavFile() {
            String any = System.getProperty("anymodal.recorder");
            return (device == null) ? any : System.getProperty("anymodal.recorder." + device, any);
        }

        int ms(int samples) {
            return (rate == 0) ? 0 : (int) (samples * 1000L / rate);
        }

        int samples(long ms) {
            return (int) Math.max(0, Math.min(data.length, ms * rate / 1000));
        }

        void fire(String event, Object... args) {
            for (JavaEventBridge b : bridges) {
                try {
                    b.fire(event, args);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
            }
        }

        void setState(int s) {
            if (s != state) {
                state = s;
                fire("stateChanged", s);
            }
        }

        void setPos(int p) {
            pos = Math.max(0, Math.min(data.length, p));
            fire("positionChanged", ms(pos));
        }

        synchronized void start(int type) throws IOException {
            if (state == INACTIVE)
                throw new IllegalStateException("recording concluded");
            if (state == PLAYING)
                stopPlay();
            String wav = wavFile();
            if (wav == null)
                throw new IOException("no microphone: set the system property anymodal.recorder to a WAV file");
            Samples s;
            try (InputStream in = new FileInputStream(wav)) {
                s = AudioConversionToolsNatives.read(in, "wav");
            }
            if (rate == 0)
                rate = s.rate;
            float[] rec = s.data;
            if (s.rate != rate)
                rec = Samples.of(Handles.get(SampleStreamResamplerNatives.resample(Handles.wrap(ISampleStream.class, s), rate, 0.95, 5.0))).data;
            if (state != RECORDING) {
                beforeRecording = data;
                posBeforeRecording = pos;
            }
            float[] d;
            switch (type) {
            case 0: // OVERWRITE
                d = Arrays.copyOf(data, Math.max(data.length, pos + rec.length));
                System.arraycopy(rec, 0, d, pos, rec.length);
                break;
            case 1: // INSERT
                d = new float[data.length + rec.length];
                System.arraycopy(data, 0, d, 0, pos);
                System.arraycopy(rec, 0, d, pos, rec.length);
                System.arraycopy(data, pos, d, pos + rec.length, data.length - pos);
                break;
            case 2: // TRUNCATE
                d = Arrays.copyOf(data, pos + rec.length);
                System.arraycopy(rec, 0, d, pos, rec.length);
                break;
            default:
                throw new IllegalArgumentException("recording type " + type);
            }
            data = d;
            setState(RECORDING);
            setPos(pos + rec.length);
        }

        synchronized void stop() {
            if (state == RECORDING) {
                beforeRecording = null;
                setState(IDLE);
            }
        }

        synchronized void play(float speedFactor) {
            if (state == INACTIVE)
                throw new IllegalStateException("recording concluded");
            stop();
            speed = speedFactor;
            setState(PLAYING);
            played = Arrays.copyOfRange(data, pos, data.length);
            setPos(data.length);
            setState(IDLE);
        }

        synchronized void stopPlay() {
            if (state == PLAYING)
                setState(IDLE);
        }

        synchronized void abort() {
            if (state == RECORDING && beforeRecording != null) {
                data = beforeRecording;
                beforeRecording = null;
                setPos(posBeforeRecording);
            }
            if (state != INACTIVE)
                setState(IDLE);
        }

        synchronized void conclude() throws IOException {
            stop();
            stopPlay();
            if (file != null) {
                Samples s = new Samples(data, (rate == 0) ? 16000 : rate);
                Files.write(Path.of(file), ActionFactoryNatives.es(s));
            }
            setState(INACTIVE);
        }

        /** rePosition: moves by seconds. */
        synchronized void move(float seconds) {
            setPos(pos + Math.round(seconds * rate));
        }
    }

    private ICaptureRecorderNatives() {
    }

    /**
     * A new recorder (the engine's side of a capture job's recorder) recording into esFile (null:
     * nothing written) from the microphone of device (null: anymodal.recorder); an existing
     * edit-stream file is its start.
     */
    public static ICaptureRecorder open(String esFile, String device) throws IOException {
        Recorder r = new Recorder(esFile, device);
        if (esFile != null && Files.isRegularFile(Path.of(esFile))) {
            Samples s = ActionFactoryNatives.readEs(Files.readAllBytes(Path.of(esFile)));
            r.data = s.data;
            r.rate = s.rate;
        }
        return Handles.wrap(ICaptureRecorder.class, r);
    }

    /** The state of a recorder wrapper. */
    public static Recorder state(ICaptureRecorder self) {
        return Handles.get(self);
    }

    /** The edit stream's samples, rounded to 16 bits. */
    public static short[] samples(ICaptureRecorder self) {
        return pcm(state(self).data);
    }

    /** The samples the last playback played, rounded to 16 bits. */
    public static short[] played(ICaptureRecorder self) {
        return pcm(state(self).played);
    }

    private static short[] pcm(float[] d) {
        short[] out = new short[d.length];
        for (int i = 0; i < d.length; i++)
            out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(d[i])));
        return out;
    }

    static void concludeRecording(ICaptureRecorder self) throws IOException {
        state(self).conclude();
    }

    static void setUseCompression(ICaptureRecorder self, boolean useCompression) {
        state(self).compression = useCompression;
    }

    static void setCompressionParameters(ICaptureRecorder self, int nQuality, int nComplexity, boolean useAsDefault) {
        Recorder r = state(self);
        r.quality = nQuality;
        r.complexity = nComplexity;
    }

    static boolean isUseCompression(ICaptureRecorder self) {
        return state(self).compression;
    }

    static void startPlayback(ICaptureRecorder self, float speedFactor) {
        state(self).play(speedFactor);
    }

    static void startPlayback(ICaptureRecorder self) {
        state(self).play(1f);
    }

    static void startRecording(ICaptureRecorder self, int nRecordingType) throws IOException {
        state(self).start(nRecordingType);
    }

    static void stopRecording(ICaptureRecorder self) {
        state(self).stop();
    }

    static void rePosition(ICaptureRecorder self, float seconds) {
        state(self).move(seconds);
    }

    static void stopPlayback(ICaptureRecorder self) {
        state(self).stopPlay();
    }

    static void abort(ICaptureRecorder self) {
        state(self).abort();
    }

    static void addProperty(ICaptureRecorder self, String name, String value, boolean isSecure, int position, boolean doOverwrite) {
        Recorder r = state(self);
        addPropertyAbsolute(self, name, value, isSecure, (long) position * r.rate / 1000, doOverwrite);
    }

    static void addPropertyAbsolute(ICaptureRecorder self, String name, String value, boolean isSecure, long position, boolean doOverwrite) {
        Recorder r = state(self);
        synchronized (r) {
            if (doOverwrite)
                r.properties.removeIf(p -> p.name.equals(name));
            r.properties.add(new Property(name, value, isSecure, position));
        }
    }

    static EditStreamProperty[] getProperties(ICaptureRecorder self) {
        Recorder r = state(self);
        synchronized (r) {
            EditStreamProperty[] out = new EditStreamProperty[r.properties.size()];
            for (int i = 0; i < out.length; i++)
                out[i] = Handles.wrap(EditStreamProperty.class, r.properties.get(i));
            return out;
        }
    }

    static void setCurrentPos(ICaptureRecorder self, int value) {
        Recorder r = state(self);
        synchronized (r) {
            r.setPos(r.samples(value));
        }
    }

    static void setRecordingSoundLength(ICaptureRecorder self, int ms) {
        state(self).soundLength = ms;
    }

    static void setRecordingStartSound(ICaptureRecorder self, String string) {
        state(self).startSound = string;
    }

    static void setRecordingStopSound(ICaptureRecorder self, String string) {
        state(self).stopSound = string;
    }

    static void setRecordingIndicators(ICaptureRecorder self, boolean b1, boolean b2) {
        Recorder r = state(self);
        r.indicator1 = b1;
        r.indicator2 = b2;
    }

    static int getCurrentPos(ICaptureRecorder self) {
        Recorder r = state(self);
        return r.ms(r.pos);
    }

    static int getState(ICaptureRecorder self) {
        return state(self).state;
    }

    static int getMaxPos(ICaptureRecorder self) {
        Recorder r = state(self);
        return r.ms(r.data.length);
    }

    static int getCompressionQuality(ICaptureRecorder self) {
        return state(self).quality;
    }

    static int getCompressionComplexity(ICaptureRecorder self) {
        return state(self).complexity;
    }

    static IAudioEventSource getAudioEventSource(ICaptureRecorder self) {
        Recorder r = state(self);
        synchronized (r) {
            if (r.events == null)
                r.events = new AudioEventSourceNatives.Source(AudioEventSource.RecordingMode.NAIVE_PUSH_TO_TALK.intValue(), 0, 0, 0,
                        (r.device == null) ? "" : r.device);
            return Handles.wrap(AudioEventSource.class, r.events);
        }
    }

    static void addRecorderListener_(ICaptureRecorder self, RefObject l) {
        Recorder r = state(self);
        JavaEventBridge b = Handles.get(l);
        synchronized (r) {
            if (b != null && !r.bridges.contains(b))
                r.bridges.add(b);
        }
    }

    static void removeRecorderListener_(ICaptureRecorder self, RefObject l) {
        Recorder r = state(self);
        synchronized (r) {
            r.bridges.remove((Object) Handles.get(l));
        }
    }
}
