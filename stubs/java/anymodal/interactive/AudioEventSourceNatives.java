/*
 * Stand-in engine (not product code): AudioEventSource. The microphone is the recorder stand-in's
 * device: startRecording() gives the WAV file the system property anymodal.recorder names as a
 * sample stream, with the words of the .txt beside it (no file: IllegalStateException, as a
 * missing device). Device state 1 while recording, else 0. Mode, delays, capture type, mic id,
 * padding and VAD are stored. Playback is not served.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.audio.AudioConversionToolsNatives;
import anymodal.audio.Samples;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.cds.interactive.AudioEventSource;
import com.talmezo.cds.interactive.IResultAnnotationLogger;

import java.io.FileInputStream;
import java.io.InputStream;

public final class AudioEventSourceNatives {
    static final class Source {
        final int recordingMode, closeDelayMs, openDelayMs, captureType;
        final String micDeviceId;
        int startPadding, endPadding;
        IVoiceActivityDetector vad;
        boolean recording;

        Source(int recordingMode, int closeDelayMs, int openDelayMs, int captureType, String micDeviceId) {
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

    static ISampleStream startRecording(AudioEventSource self) throws Exception {
        Source src = Handles.get(self);
        String wav = System.getProperty("anymodal.recorder");
        if (wav == null)
            throw new IllegalStateException("no recording device: set the system property anymodal.recorder to a WAV file");
        Samples s;
        try (InputStream in = new FileInputStream(wav)) {
            s = AudioConversionToolsNatives.read(in, "wav");
        }
        s.text = Samples.textBeside(wav);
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
}
