/*
 * Stand-in engine (not product code): EditableAudioStream, its state the list of its streams'
 * Samples; getStream gives a new stream over a stream's samples, read from its start.
 */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.EditableAudioStream;
import com.talmezo.audio.ISampleStream;

import java.util.List;

public final class EditableAudioStreamNatives {
    private EditableAudioStreamNatives() {
    }

    static int getStreamN(EditableAudioStream self) {
        return ((List<?>) Handles.get(self)).size();
    }

    static ISampleStream getStream(EditableAudioStream self, int streamX) {
        Samples s = (Samples) ((List<?>) Handles.get(self)).get(streamX);
        return Handles.wrap(ISampleStream.class, s.derived(s.data, s.rate));
    }
}
