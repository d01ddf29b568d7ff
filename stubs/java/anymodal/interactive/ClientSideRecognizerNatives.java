/*
 * Stand-in engine (not product code): ClientSideRecognizer. Its state keeps what it was built
 * with, its user manager and its session logging settings. The latest one built for a channel is
 * the client-side recognizer of the local AsyncRecognizers of that channel (Recognition; the
 * factory's local recognizers are of the default channel): once configureSessionLogging is given a
 * maxSessionLogCount above 0, it logs their sessions under its storage manager's directory in the
 * format readSessionLog reads (SessionLogs). A variation of a spoken text is trivial when it
 * changes only case, punctuation and spacing (the same letters and digits in the same order).
 */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.ClientSideRecognizer;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.SessionLog;
import com.talmezo.recognition.IRecognizer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ClientSideRecognizerNatives {
    /** The client-side recognizer of each channel: the latest built for it. */
    private static final Map<String, State> channels_ = new HashMap<>();

    /** The state of a ClientSideRecognizer; the session logging fields are guarded by it. */
    public static final class State {
        public final IRecognizer recognizer;
        public final IStorageManager storageManager;
        public final String channelName;
        volatile IUserManager userManager;
        int maxSessionLogCount, maxSessionStreamBytes;
        boolean logUserIDs, logToConsole, logAudio;
        int nextAudioId = 1;

        State(IRecognizer recognizer, IStorageManager storageManager, String channelName) {
            this.recognizer = recognizer;
            this.storageManager = storageManager;
            this.channelName = channelName;
        }
    }

    private ClientSideRecognizerNatives() {
    }

    static long ClientSideRecognizer_(IRecognizer recognizer, IStorageManager storageManager, String channelName) {
        State s = new State(recognizer, storageManager, channelName);
        synchronized (channels_) {
            channels_.put(channelName, s);
        }
        return Handles.add(s);
    }

    /** The client-side recognizer of a channel, null if none was built for it. */
    static State of(String channel) {
        synchronized (channels_) {
            return channels_.get(channel);
        }
    }

    static void configureSessionLogging(ClientSideRecognizer self, int maxSessionLogCount, int maxSessionStreamBytes, boolean logUserIDs,
            boolean logToConsole, boolean logAudio) {
        State s = Handles.get(self);
        if (maxSessionLogCount > 0 && s.storageManager == null)
            throw new IllegalStateException("session logs go to the storage manager's directory; this recognizer has no storage manager");
        synchronized (s) {
            s.maxSessionLogCount = maxSessionLogCount;
            s.maxSessionStreamBytes = maxSessionStreamBytes;
            s.logUserIDs = logUserIDs;
            s.logToConsole = logToConsole;
            s.logAudio = logAudio;
        }
    }

    static IUserManager getUserManager(ClientSideRecognizer self) {
        return Handles.<State>get(self).userManager;
    }

    static void setUserManager(ClientSideRecognizer self, IUserManager userManager) {
        Handles.<State>get(self).userManager = userManager;
    }

    static boolean isTrivialVariation(ClientSideRecognizer self, String spoken, String replacement) {
        return lettersAndDigits(spoken).equals(lettersAndDigits(replacement));
    }

    private static String lettersAndDigits(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT);
    }

    static SessionLog readSessionLog(String filePath) throws IOException {
        return Handles.wrap(SessionLog.class, SessionLogs.read(filePath));
    }
}
