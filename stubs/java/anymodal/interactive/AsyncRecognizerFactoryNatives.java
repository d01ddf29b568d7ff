/*
 * Stand-in engine (not product code): AsyncRecognizerFactory. Local, remote and test recognizers
 * are the stand-in recognizer (Recognition): there is no recognition server here, so a remote one
 * recognizes like a local one. The user manager works on the in-process CDS server its connection
 * reaches (Users); settings, words and rules are stored as given. Default language and channel are
 * stored process-wide; the default recognizer resource is the default channel ("local").
 *
 * A speaker's (author's) language and recognizer channel are its effective settings "language" and
 * "channel" on the CDS server the connection reaches (the nearest of its levels that sets one,
 * CdsServer.levels), asked with the connection's credentials: language "" when no level sets it,
 * channel the default channel. The specialty lookups read the maps kept for the storage
 * (SpecialtyMaps.kept: its stored map for the locale and code version, else the built-in default);
 * specialty names are the map's keys, in map order. An empty locale is the default language;
 * getSpecialtyNamesWithLocale takes a language display name (in English, "German" or
 * "German (Germany)") for an empty locale and gives no names when no kept map's locale has it.
 * Audio producers and consumers are clients of the relay stand-in (anymodal.audioRelay.Relay) on
 * the default device.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CdsServer;
import anymodal.interactive.SpecialtyMaps.SMap;
import com.talmezo.cds.audioRelay.AudioConsumer;
import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IRecognizerModeProvider;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.IUserManager;
import com.talmezo.cds.interactive.IUserSettings;
import com.talmezo.cds.interactive.LocalRecognizerConfiguration;
import com.talmezo.cds.interactive.RemoteRecognizerConfiguration;
import com.talmezo.cds.interactive.ReplacementRule;
import com.talmezo.cds.interactive.StorageManager;
import com.talmezo.cds.interactive.UserWord;

import java.io.File;
import java.util.Locale;

public final class AsyncRecognizerFactoryNatives {
    private static String defaultLanguage_ = "en-US";
    private static String defaultChannel_ = "local";

    private AsyncRecognizerFactoryNatives() {
    }

    /** A new stand-in recognizer (Recognition) of that kind: "local", "test", "remote", "cloud", "hybrid". */
    public static IAsyncRecognizer recognizer(String kind) {
        return Handles.wrap(AsyncRecognizer.class, new Recognition.Recognizer(kind, null));
    }

    static IAsyncRecognizer constructTestRecognizer() {
        return recognizer("test");
    }

    /** An AME speech control, not yet connected (IAmeSpeechControlNatives). */
    static com.talmezo.cds.interactive.IAmeSpeechControl constructAmeSpeechControl() {
        return Handles.wrap(com.talmezo.cds.interactive.IAmeSpeechControl.class, new IAmeSpeechControlNatives.Control());
    }

    static IAsyncRecognizer construct(int answerable, String resourceName, CodeVersion version) {
        return recognizer("local");
    }

    static IAsyncRecognizer constructLocalRecognizer(int answerable, IServerConnection serverConnection, LocalRecognizerConfiguration configuration,
            IUserManager userManager, CodeVersion version, String channel) {
        return recognizer("local");
    }

    static IAsyncRecognizer constructRemoteRecognizer(int answerable, IServerConnection serverConnection, RemoteRecognizerConfiguration configuration) {
        return recognizer("remote");
    }

    static IAsyncRecognizer constructRemoteRecognizer(int answerable, RemoteRecognizerConfiguration configuration) {
        return recognizer("remote");
    }

    static String getDefaultRecognizerResourceName() {
        return getRecognizerDefaultChannel();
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

    static IStorageManager constructStorageManager() {
        return new StorageManager(StorageManagerNatives.defaultPath());
    }

    /** A mode provider holding what it is given (IRecognizerModeProvider has no calls). */
    static IRecognizerModeProvider constructRecognizerModeProvider(IStorageManager storageManager, IServerConnection connection, IUserManager userManager) {
        return Handles.wrap(IRecognizerModeProvider.class, new Object[] {storageManager, connection, userManager});
    }

    static AudioProducer constructAudioProducer() {
        return AudioProducer.construct();
    }

    static AudioConsumer constructAudioConsumer() {
        return AudioConsumer.construct();
    }

    static String getSpeakerLanguage(String speaker, IStorageManager storageManager, IServerConnection connection) {
        return setting(CdsServer.signedIn(connection), speaker, "language");
    }

    static String getAuthorLanguage(String speaker, IServerConnection connection) {
        return setting(CdsServer.signedIn(connection), speaker, "language");
    }

    static String getRecognizerChannel(IStorageManager storageManager, IServerConnection connection, String speaker) {
        String channel = setting(CdsServer.signedIn(connection), speaker, "channel");
        return channel.isEmpty() ? getRecognizerDefaultChannel() : channel;
    }

    /** The value of owner's setting name at its nearest level that sets it, "" if none does. */
    private static String setting(CdsServer server, String owner, String name) {
        for (String[] r : server.mergedSettings(owner))
            if (r[0].equals(name))
                return r[2];
        return "";
    }

    static String getSpecialtyDisplayName(IStorageManager storageManager, IServerConnection connection, String specName, String langLocale, CodeVersion version) {
        String[] row = row(map(storageManager, "", langLocale, version), specName);
        return (row == null) ? null : row[0];
    }

    static String getSpecialtyDomainWithLocale(IStorageManager storageManager, IServerConnection connection, String specName, String localeName, CodeVersion version) {
        String[] row = row(map(storageManager, "", localeName, version), specName);
        return (row == null) ? null : row[1];
    }

    static String[] getSpecialtyNamesWithLocale(IStorageManager storageManager, IServerConnection connection, String languageDisplayName, String langLocale,
            CodeVersion codeVersion) {
        SMap m = map(storageManager, languageDisplayName, langLocale, codeVersion);
        return (m == null) ? new String[0] : m.rows.keySet().toArray(new String[0]);
    }

    static String[] getSpecialtyNamesWithLocale2(IStorageManager storageManager, IServerConnection connection, String langLocale, CodeVersion codeVersion) {
        return getSpecialtyNamesWithLocale(storageManager, connection, "", langLocale, codeVersion);
    }

    /** The map kept for storage, the locale (see the top) and version; null if none. */
    private static SMap map(IStorageManager storage, String languageDisplayName, String langLocale, CodeVersion version) {
        File dir = StorageManagerNatives.dir(storage);
        String locale = langLocale;
        if (locale == null || locale.isEmpty())
            locale = (languageDisplayName == null || languageDisplayName.isEmpty()) ? getRecognizerDefaultLanguage() : localeNamed(dir, languageDisplayName);
        return (locale == null) ? null : SpecialtyMaps.kept(dir, locale, SpecialtyMaps.version(version));
    }

    /** The locale of the first map kept for dir whose language is called name in English, or null. */
    private static String localeNamed(File dir, String name) {
        for (SMap m : SpecialtyMaps.kept(dir)) {
            Locale l = Locale.forLanguageTag(m.locale.replace('_', '-'));
            if (name.equalsIgnoreCase(l.getDisplayName(Locale.ENGLISH)) || name.equalsIgnoreCase(l.getDisplayLanguage(Locale.ENGLISH)))
                return m.locale;
        }
        return null;
    }

    private static String[] row(SMap map, String key) {
        return (map == null) ? null : map.rows.get(key);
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
