/*
 * Stand-in engine (not product code): ClientSideRecognizer. Its state keeps what it was built
 * with; readSessionLog reads the stand-in's session log format (SessionLogs).
 */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.SessionLog;
import com.talmezo.recognition.IRecognizer;

import java.io.IOException;

public final class ClientSideRecognizerNatives {
    /** The state of a ClientSideRecognizer. */
    public static final class State {
        public final IRecognizer recognizer;
        public final IStorageManager storageManager;
        public final String channelName;

        State(IRecognizer recognizer, IStorageManager storageManager, String channelName) {
            this.recognizer = recognizer;
            this.storageManager = storageManager;
            this.channelName = channelName;
        }
    }

    private ClientSideRecognizerNatives() {
    }

    static long ClientSideRecognizer_(IRecognizer recognizer, IStorageManager storageManager, String channelName) {
        return Handles.add(new State(recognizer, storageManager, channelName));
    }

    static SessionLog readSessionLog(String filePath) throws IOException {
        return Handles.wrap(SessionLog.class, SessionLogs.read(filePath));
    }
}
