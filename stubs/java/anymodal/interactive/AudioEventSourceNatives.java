/*
 * Stand-in engine (not product code): AudioEventSource. The microphone is the recorder stand-in's
 * device: startRecording() gives the WAV file the system property anymodal.recorder.<mic id> names,
 * else anymodal.recorder, as a sample stream, with the words of the .txt beside it (no file:
 * IllegalStateException, as a missing device). connectAudioStream(in) connects a WAV stream
 * instead: the next startRecording() reads its audio (the words of the .txt beside it if it is a
 * FileInputStream) and disconnects it; it answers the stream connected before (null if none), and
 * null disconnects. Device state 1 while recording, else 0. Mode, delays, capture type, mic id,
 * padding and VAD are stored. Playback goes to a player stand-in (PlayerFactoryNatives.Player of
 * the default device -1): startPlayback(stream) plays the samples the stream has
 * available (reading them), in real time and without sound; getCurrentPlaybackTime() is what has
 * been played in milliseconds (the time since startPlayback, up to the audio's length; after
 * stopPlayback what had been played; 0 before any playback).
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.PlayerFactoryNatives;
import anymodal.audio.Samples;
import anymodal.base.FileInputStreamNatives;
import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.cds.interactive.AudioEventSource;
import com.talmezo.cds.interactive.IResultAnnotationLogger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

public final class AudioEventSourceNatives {
    /** The state of an AudioEventSource. */
    public static final class Source {
        final int recordingMode, closeDelayMs, openDelayMs, captureType;
        final String micDeviceId;
        int startPadding, endPadding;
        IVoiceActivityDetector vad;
        boolean recording;
        InputStream connected;
        PlayerFactoryNatives.Player player;

        public Source(int recordingMode, int closeDelayMs, int openDelayMs, int captureType, String micDeviceId) {
            this.recordingMode = recordingMode;
            this.closeDelayMs = closeDelayMs;
            this.openDelayMs = openDelayMs;
            this.captureType = captureType;
            this.micDeviceId = micDeviceId;
        }
    }

    private AudioEventSourceNatives() {
    }

    static long AudioEventSource_(int recordingMode, int microphoneCloseDelayMilliseconds, int microphoneOpenDelayMilliseconds, int audioCaptureType,
            String micDeviceId, IResultAnnotationLogger annotationLogger) {
        return Handles.add(new Source(recordingMode, microphoneCloseDelayMilliseconds, microphoneOpenDelayMilliseconds, audioCaptureType, micDeviceId));
    }

    static IInputStream connectAudioStream(AudioEventSource self, IInputStream inputStream) {
        Source src = Handles.get(self);
        InputStream before = src.connected;
        src.connected = Handles.get(inputStream);
        return Handles.wrap(IInputStream.class, before);
    }

    static ISampleStream startRecording(AudioEventSource self) throws Exception {
        Source src = Handles.get(self);
        Samples s;
        if (src.connected != null) {
            InputStream in = src.connected;
            src.connected = null;
            s = AudioConversionToolsNatives.read(in, "wav");
            s.text = Samples.textBeside(FileInputStreamNatives.fileName(in));
        } else {
            String any = System.getProperty("anymodal.recorder");
            String wav = (src.micDeviceId == null || src.micDeviceId.isEmpty()) ? any : System.getProperty("anymodal.recorder." + src.micDeviceId, any);
            if (wav == null)
                throw new IllegalStateException("no recording device: set the system property anymodal.recorder to a WAV file");
            try (InputStream in = new FileInputStream(wav)) {
                s = AudioConversionToolsNatives.read(in, "wav");
            }
            s.text = Samples.textBeside(wav);
        }
        s.startTime = System.currentTimeMillis();
        src.recording = true;
        return Handles.wrap(ISampleStream.class, s);
    }

    static void stopRecording(AudioEventSource self) {
        Handles.<Source>get(self).recording = false;
    }

    static void releaseRecordingDevice(AudioEventSource self) {
        Handles.<Source>get(self).recording = false;
    }

    static int getDeviceState(AudioEventSource self) {
        return Handles.<Source>get(self).recording ? 1 : 0;
    }

    static void setPadding(AudioEventSource self, int startPadding, int endPadding) {
        Source src = Handles.get(self);
        src.startPadding = startPadding;
        src.endPadding = endPadding;
    }

    static void setVad(AudioEventSource self, IVoiceActivityDetector vad) {
        Handles.<Source>get(self).vad = vad;
    }

    static void startPlayback(AudioEventSource self, ISampleStream stream) {
        Source src = Handles.get(self);
        Samples s = Samples.of(Handles.get(stream));
        float[] d;
        synchronized (s) {
            d = Arrays.copyOfRange(s.data, s.position, s.data.length);
            s.position = s.data.length;
        }
        if (src.player == null)
            src.player = new PlayerFactoryNatives.Player(-1);
        src.player.play(s.derived(d, s.rate), false);
    }

    static void stopPlayback(AudioEventSource self) {
        Source src = Handles.get(self);
        if (src.player != null)
            src.player.stop();
    }

    static long getCurrentPlaybackTime(AudioEventSource self) {
        Source src = Handles.get(self);
        return (src.player == null) ? 0 : src.player.played();
    }
}
