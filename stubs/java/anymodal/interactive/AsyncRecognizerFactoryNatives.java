/*
 * Stand-in engine (not product code): AsyncRecognizerFactory. Local and test recognizers are the
 * stand-in recognizer (Recognition); remote ones are not served (no recognition server here). The
 * user manager works on the in-process CDS server its connection reaches (Users); settings, words
 * and rules are stored as given. Default language and channel are stored process-wide.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CdsServer;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.IUserSettings;
import com.talmezo.cds.interactive.LocalRecognizerConfiguration;
import com.talmezo.cds.interactive.ReplacementRule;
import com.talmezo.cds.interactive.StorageManager;
import com.talmezo.cds.interactive.UserWord;

public final class AsyncRecognizerFactoryNatives {
    private static String defaultLanguage_ = "en-US";
    private static String defaultChannel_ = "local";

    private AsyncRecognizerFactoryNatives() {
    }

    static IAsyncRecognizer constructTestRecognizer() {
        return Handles.wrap(AsyncRecognizer.class, new Recognition.Recognizer("test", null));
    }

    /** An AME speech control, not yet connected (IAmeSpeechControlNatives). */
    static com.talmezo.cds.interactive.IAmeSpeechControl constructAmeSpeechControl() {
        return Handles.wrap(com.talmezo.cds.interactive.IAmeSpeechControl.class, new IAmeSpeechControlNatives.Control());
    }

    static IAsyncRecognizer construct(int answerable, String resourceName, CodeVersion version) {
        return Handles.wrap(AsyncRecognizer.class, new Recognition.Recognizer("local", null));
    }

    static IAsyncRecognizer constructLocalRecognizer(int answerable, IServerConnection serverConnection, LocalRecognizerConfiguration configuration,
            IUserManager userManager, CodeVersion version, String channel) {
        return Handles.wrap(AsyncRecognizer.class, new Recognition.Recognizer("local", null));
    }

    static synchronized String getRecognizerDefaultChannel() {
        return defaultChannel_;
    }

    static synchronized String getRecognizerDefaultLanguage() {
        return defaultLanguage_;
    }

    static synchronized void setRecognizerDefaultLanguage(String language) {
        defaultLanguage_ = language;
    }

    static synchronized void setRecognizerDefaultChannel(String channel) {
        defaultChannel_ = channel;
    }

    static IStorageManager constructStorageManager(String localPath, String password) {
        return new StorageManager(localPath);
    }

    static IUserManager constructUserManager(IStorageManager storageManager, IServerConnection connection) {
        CdsServer server = (connection == null) ? null : CdsServer.of(connection);
        if (server == null)
            throw new IllegalStateException("no CDS server at the connection's endpoint");
        return Handles.wrap(IUserManager.class, new Users.Manager(server));
    }

    static IUserSettings constructUserSettings(String speaker) {
        return Handles.wrap(IUserSettings.class, new Users.Settings(speaker));
    }

    static UserWord constructWord(String written, String spoken, String priority, String type, float weight) {
        return Handles.wrap(UserWord.class, new String[] {written, spoken, priority, type, Float.toString(weight)});
    }

    static ReplacementRule constructReplacementRule(String word, String replw) {
        return Handles.wrap(ReplacementRule.class, new String[] {word, replw});
    }
}
