/*
 * Holds one recognizer session at a time: prepareSessionForAuthor records the author and locale
 * and drops any existing session, then connect builds the recognizer, registers this object as its
 * listener and sends it every stored grammar field with its enabled state. startRecording feeds
 * microphone audio into the recognizer on a worker thread. Results return through resultReady,
 * move to the main thread, and handleResult routes them to wake-word, dictation, editing-command,
 * toolbar or generic field handling. Grammar fields and added words are kept locally in insertion
 * order, so they can be sent again on connect or commitChanges. Every event goes through
 * notifyDelegates, which calls the delegate, the toolbar and the assistant capture delegate in
 * that order on the main thread.
 */
package com.talmezo.mobile;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.SampleStreamLogger2;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.AsyncRecognizerFactory;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.AudioEventSource;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IAsyncRecognizerListener;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's engine front: the connection and author, the recognizer session, recording, grammar
 * fields, the editing-command grammar and the routing of results. Grammars are JSGF; a result that
 * matches a field comes back with the field's name and the grammar's tags in its detail. Results
 * and events are delivered on the main thread to the delegate, the toolbar and the assistant
 * capture delegate.
 */
public class MMInteractive implements IAsyncRecognizerListener {
    /**
     * Created on first use by getInstance, which holds the class lock while it does so.
     */
    private static MMInteractive instance;

    /** The field of the editing commands; its grammar is the asset "editingcommands.gram". */
    static final String EDITING_COMMANDS_FIELD = "com.talmezo.mobile.SDK.editingCommands";

    /**
     * Gets each event first in notifyDelegates; the toolbar and the assistant capture delegate
     * follow it.
     */
    public MMInteractiveProtocol delegate;
    public MMInteractiveProtocol assistantCaptureDelegate;
    /**
     * Target of runEditingCommand. Its public methods are looked up by reflection from the
     * result's commandId tag, so their names and parameters must match the grammar's tags.
     */
    public MMEditingCommandsDelegate editingCommandsDelegate;
    /**
     * Supplies the left and right context whose words replace <TEXT_WORDS> in
     * updateEditingCommands.
     */
    public MMEditorAccess predictionTextContextProvider;
    /**
     * When set, it gets every event after the delegate, and results of the toolbar's grammar field
     * are handed to it.
     */
    public MMToolbar mCurrentToolbar;
    /** The engine's local store, in the app's files. */
    public IStorageManager mStorageManager;
    /**
     * Set to the locale by downloadRecognizer and cleared by cancelAllRecognizerDownloads.
     */
    public String mDownloadDomain;

    /**
     * When true, partial dictation results are held back and only complete ones reach
     * dictationResult.
     */
    public boolean sendOnlyCompleteDicatation = false;
    /**
     * When false, the nextField and previousField editing commands are ignored.
     */
    public boolean mProcessFieldCommands = true;
    /**
     * When true, each field result adds a metadata entry with its field and text; startRecording
     * empties the list.
     */
    public boolean saveAudioFromGrammars = false;
    /**
     * Set by prepareSessionForAuthor; connect uses it to ask the factory for a "local" or "remote"
     * recognizer.
     */
    public boolean isLocalRecognizer = false;
    /**
     * Set by triggerWakeWord; handleResult reports the next result as a wake-word result and
     * clears it.
     */
    public boolean isWakeWordDetected = false;
    /**
     * While true, handleResult drops every result; each startRecording resets it to false.
     */
    public boolean cancelRecordingResult = false;

    public int vadTimeout = 0;
    public int completeTimeout = 0;
    public int incompleteTimeout = 0;

    MMServerConnection mServerConnection;
    private MMAuthor mAuthor;
    private String mLocale;
    private IAsyncRecognizer mRecognizer;
    private AudioEventSource mAudioSource;
    /**
     * Written by the recording thread and read by getAudioLevel and saveAudioFile on other
     * threads. It is null from startRecording until the worker has wrapped the microphone stream.
     */
    private volatile SampleStreamLogger2 mRecorded;
    /**
     * True from startRecording until finishRecording; getAudioLevel may read it from any thread.
     */
    private volatile boolean mRecording;
    /**
     * Wall-clock start time, which getAudioLevel uses to estimate how many samples have arrived so
     * far.
     */
    private long mRecordingStart;
    /**
     * A random UUID for each connect; null while disconnected.
     */
    private String mSessionId;
    private String mDocumentId;
    /**
     * When false, dictation results are still kept for finalizeDocument but are not sent to the
     * delegates.
     */
    private boolean mDictationEnabled = true;
    private boolean mEagerResultFinalization;
    /**
     * Guards updateEditingCommands, so the grammar is not added again after
     * disableEditingCommands.
     */
    private boolean mEditingCommandsEnabled;
    /**
     * Cached asset text. It stays null when reading fails, so a later call tries again.
     */
    private String mEditingGrammar;
    /**
     * Sent with every dictation result as its tag.
     */
    private String mAudioTag;
    private int mLastResultId = -1;
    /**
     * Dictation results since the last newDocument or finalizeDocument; finalizeDocument uses them
     * to find the spoken portion of the final text.
     */
    private final List<AsyncResult> mDocumentResults = new ArrayList<>();
    private final List<MMAudioMetaData> mAudioMetaData = new ArrayList<>();
    private final Set<String> mDownloaded = new HashSet<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    /** A grammar field: its JSGF, its help and whether it is active. */
    private static final class Field {
        final String grammar;
        final MMHelp help;
        /**
         * A new field starts out active; re-adding a name through addGrammarWithName makes it
         * active again.
         */
        boolean enabled = true;

        Field(String grammar, MMHelp help) {
            this.grammar = grammar;
            this.help = help;
        }
    }

    /**
     * Insertion order means connect, commitChanges, listAllFields and the help follow the order in
     * which fields were added; replacing a name keeps its original position.
     */
    private final Map<String, Field> mFields = new LinkedHashMap<>();

    /** Added words by internal form: {written, spoken, word class, lprob}. */
    private final Map<String, String[]> mWords = new LinkedHashMap<>();
    /**
     * Copied into the next wake-word result.
     */
    private String mCorrelationId;

    public static synchronized MMInteractive getInstance() {
        if (instance == null)
            instance = new MMInteractive();
        return instance;
    }

    /**
     * The store lives in the "mmStorage" directory under the app's files directory, so MMMobile
     * must already have a context when getInstance first runs.
     */
    private MMInteractive() {
        mStorageManager = new StorageManager(new File(MMMobile.getContext().getFilesDir(), "mmStorage").getPath());
    }

    // ---- connection and author

    public void configure(MMServerConnection serverConnection) {
        // Must be set before prepareSessionForAuthor, which refuses to run without it.
        mServerConnection = serverConnection;
    }

    public MMServerConnection getServerConnection() {
        return mServerConnection;
    }

    public MMAuthor getAuthor() {
        return mAuthor;
    }

    public String getDomain() {
        // An MMException from the author is logged and gives null, the same result as having no
        // author.
        try {
            return mAuthor == null ? null : mAuthor.authorDomain(mServerConnection);
        } catch (MMException e) {
            MMMobile.logMessage(e.toString());
            return null;
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getAudioChannelIdentifier() {
        return AsyncRecognizerFactory.getRecognizerDefaultChannel();
    }

    /** "Bluetooth", "Headset" or "BuiltInMicrophone": where the audio comes from now. */
    @SuppressWarnings("deprecation")
    public String getCurrentAudioRoute() {
        // Bluetooth SCO takes precedence over a wired headset; with neither, the built-in
        // microphone is reported.
        AudioManager audio = (AudioManager) MMMobile.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio.isBluetoothScoOn())
            return "Bluetooth";
        return audio.isWiredHeadsetOn() ? "Headset" : "BuiltInMicrophone";
    }

    /** The web application's address from the author's settings, "" if there is none. */
    public String getFdWebServerForCurrentAuthor() {
        String url = mAuthor == null ? null : mAuthor.getFdWebUrl();
        return url == null ? "" : url;
    }

    // ---- session

    public void prepareSessionForAuthor(MMAuthor author, String locale, boolean unsafeHint) throws MMException {
        // unsafeHint true selects the local recognizer, false the remote one.
        prepareSessionForAuthor(author, locale, unsafeHint ? MMRecognizerConnectionType.mmRecognizerConnectionLocal : MMRecognizerConnectionType.mmRecognizerConnectionRemote);
    }

    public void prepareSessionForAuthor(MMAuthor author, String locale, MMRecognizerConnectionType network) throws MMException {
        // The language code is the part before the first underscore or hyphen, so "en_US" and
        // "en-US" both give "en". A null locale leaves the factory's default language unchanged.
        prepareSessionForAuthor(author, locale, locale == null ? null : locale.split("[_-]")[0], network);
    }

    public void prepareSessionForAuthor(MMAuthor author, String locale, String languageCode, MMRecognizerConnectionType network) throws MMException {
        if (author == null)
            throw new MMException("no author given");
        if (mServerConnection == null)
            throw new MMException("not configured with a server connection");
        // Ends any running session and recording first, so the next connect builds a recognizer
        // for the new author.
        terminateConnection();
        mAuthor = author;
        mLocale = locale;
        isLocalRecognizer = network == MMRecognizerConnectionType.mmRecognizerConnectionLocal;
        // Sets a default in the factory that applies to every later construct call, not to this
        // instance alone.
        if (languageCode != null)
            AsyncRecognizerFactory.setRecognizerDefaultLanguage(languageCode);
    }

    public void connect() throws MMException {
        connect(false);
    }

    /** Builds the recognizer session for the prepared author and gives it the grammar fields. */
    public void connect(Boolean openStream) throws MMException {
        if (mAuthor == null)
            throw new MMException("prepareSessionForAuthor must come before connect");
        // A second connect while connected does nothing and keeps the session id.
        if (mRecognizer != null)
            return;
        // connectingToRecognizer goes out before construction, so on failure the delegates see it
        // followed by failedToLoadRecognizer and then the exception.
        notifyDelegates(p -> p.connectingToRecognizer());
        try {
            mRecognizer = AsyncRecognizerFactory.construct(1, isLocalRecognizer ? "local" : "remote");
        } catch (RuntimeException e) {
            notifyDelegates(p -> p.failedToLoadRecognizer());
            throw new MMException("could not connect to the recognizer", e);
        }
        // From here on, the recognizer hands its results to resultReady on this object.
        mRecognizer.addListener(this);
        // Fields added while disconnected were only stored. Here each one goes to the recognizer
        // with the current words merged in, along with its stored enabled state.
        for (Map.Entry<String, Field> f : mFields.entrySet()) {
            mRecognizer.addGrammar(f.getKey(), withWords(f.getValue().grammar));
            mRecognizer.setFieldEnabled(f.getKey(), f.getValue().enabled);
        }
        // A fresh session id for each connect, announced before recognizerReady.
        final String sessionId = UUID.randomUUID().toString();
        mSessionId = sessionId;
        notifyDelegates(p -> p.newSessionId(sessionId));
        notifyDelegates(p -> p.recognizerReady());
    }

    public void terminateConnection() {
        if (mRecognizer == null)
            return;
        // A running recording is stopped first, so its stop events come before
        // disconnectingFromRecognizer; a failure there is only logged.
        if (mRecording) {
            try {
                stopRecording();
            } catch (MMException e) {
                MMMobile.logMessage(e.toString());
            }
        }
        notifyDelegates(p -> p.disconnectingFromRecognizer());
        mRecognizer.removeListener(this);
        // The grammar fields stay stored, so a later connect sends them again.
        mRecognizer = null;
        mSessionId = null;
        notifyDelegates(p -> p.recognizerDone());
    }

    // ---- documents

    public void newDocument(String documentId) throws MMException {
        // Requires a connection. Starting a document discards the previous document's results
        // without finalizing them.
        if (mRecognizer == null)
            throw new MMException("not connected to the recognizer");
        mDocumentId = documentId;
        mDocumentResults.clear();
    }

    /** Logs the spoken part of the document's final text and starts the next document. */
    public void finalizeDocument(String text) {
        // With no results or no text nothing is logged; in every case the results are cleared and
        // the document id is reset.
        if (!mDocumentResults.isEmpty() && text != null) {
            String spoken = AsyncRecognizer.getSpokenPortionOfFinalCorrectedText(text, mDocumentResults.toArray(new AsyncResult[0]));
            MMMobile.logMessage("document " + mDocumentId + " finalized; spoken: " + spoken);
        }
        mDocumentResults.clear();
        mDocumentId = null;
    }

    public void sendFeedback(String text, boolean includeAudio) {
        // Only writes to the log; includeAudio changes nothing but the wording.
        MMMobile.logMessage("Feedback (session " + mSessionId + (includeAudio ? ", with audio" : "") + "): " + text);
    }

    // ---- recording

    public boolean isRecording() {
        return mRecording;
    }

    public void startRecording() throws MMException {
        startRecording(false);
    }

    /**
     * Records from the microphone into the recognizer; the results arrive on the main thread, and
     * recording stops when the audio ends or on stopRecording.
     */
    public void startRecording(boolean silent) throws MMException {
        // Requires a connection; a call made while already recording is ignored.
        if (mRecognizer == null)
            throw new MMException("not connected to the recognizer");
        if (mRecording)
            return;
        final ISampleStream microphone;
        try {
            // The microphone is opened on the calling thread. If opening fails, mRecording stays
            // false and the caller gets an MMException.
            mAudioSource = new AudioEventSource(AudioEventSource.RecordingMode.OPEN_MIC.intValue(), 0, 0, 0);
            microphone = mAudioSource.startRecording();
        } catch (RuntimeException e) {
            throw new MMException("the microphone could not be opened", e);
        }
        // The state is set before the worker starts. mRecorded is cleared so getAudioLevel returns
        // 0 until the worker wraps the stream, and the previous recording's metadata is dropped.
        mRecording = true;
        mRecorded = null;
        mRecordingStart = System.currentTimeMillis();
        cancelRecordingResult = false;
        mAudioMetaData.clear();
        // silent suppresses recordingStarted only; recordingStopped is still sent when the
        // recording ends.
        if (!silent)
            notifyDelegates(p -> p.recordingStarted());
        // Captured so the worker keeps using this recording's recognizer and source even if the
        // fields change later.
        final IAsyncRecognizer recognizer = mRecognizer;
        final AudioEventSource source = mAudioSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The microphone stream is wrapped in a logger so its samples can be read
                    // again for the level and for saving. When recordFromAudioStream returns or
                    // throws, cleanup is posted to the main thread.
                    mRecorded = SampleStreamLogger2.construct(microphone);
                    ((AsyncRecognizer) recognizer).recordFromAudioStream(mRecorded.extractAll());
                } catch (RuntimeException e) {
                    MMMobile.logMessage("recording failed: " + e);
                }
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Finishes only if this recording is still the current one. Otherwise a
                        // late post from an old worker, arriving after stopRecording and a new
                        // startRecording, would stop the new recording.
                        if (mAudioSource == source)
                            finishRecording();
                    }
                });
            }
        }).start();
    }

    public void stopRecording() throws MMException {
        if (!mRecording)
            return;
        // stopRecordingRequest goes out before the device is released and recordingStopped is
        // sent.
        notifyDelegates(p -> p.stopRecordingRequest());
        finishRecording();
    }

    private void finishRecording() {
        // Makes a second finish a no-op, for example when stopRecording has already run before the
        // worker's post arrives.
        if (mAudioSource == null)
            return;
        mAudioSource.stopRecording();
        mAudioSource.releaseRecordingDevice();
        mAudioSource = null;
        mRecording = false;
        notifyDelegates(p -> p.recordingStopped());
    }

    /** The loudness of the audio recording now (its last 100 ms), 0 (silence) to 1 (full scale); 0 when not recording. */
    public float getAudioLevel() {
        SampleStreamLogger2 recorded = mRecorded;
        if (!mRecording || recorded == null)
            return 0;
        // The frame rate comes from an empty extract, from sample 0 to sample 0.
        int rate = recorded.extractSamples(0, 0).getFrameRate();
        // The current sample index is estimated from elapsed wall-clock time. At 16000 Hz after
        // 2.5 s, to = 2500 * 16000 / 1000 = 40000.
        int to = (int) ((System.currentTimeMillis() - mRecordingStart) * rate / 1000);
        // The window is the last rate/10 samples, i.e. 100 ms: at 16000 Hz that is samples 38400
        // to 40000. Early in a recording the window starts at 0.
        return level(recorded.extractSamples(Math.max(0, to - rate / 10), to));
    }

    /** The RMS of the samples, relative to full scale. */
    private static float level(ISampleStream samples) {
        short[] s = samples.read(samples.available());
        if (s == null || s.length == 0)
            return 0;
        double sum = 0;
        // Squares are summed in a double, so 32767 squared over thousands of samples cannot
        // overflow.
        for (short v : s)
            sum += (double) v * v;
        // The RMS is divided by 32767 and capped at 1, since samples of -32768 can push it
        // slightly above. A constant amplitude of 16384 gives about 0.5.
        return (float) Math.min(1, Math.sqrt(sum / s.length) / Short.MAX_VALUE);
    }

    public void enableDictation(boolean enable) {
        mDictationEnabled = enable;
    }

    public void setEagerResultFinalizationEnabled(boolean enable) {
        mEagerResultFinalization = enable;
    }

    public boolean getEagerResultFinalizationEnabled() {
        return mEagerResultFinalization;
    }

    // ---- audio files

    /** Saves the last recording as a 16-bit mono WAV file. */
    public void saveAudioFile(String fileName) throws MMException {
        // The last recording stays available after it stops, until the next recording's worker
        // replaces it.
        if (mRecorded == null)
            throw new MMException("nothing was recorded");
        ISampleStream s = mRecorded.extractAll();
        int rate = s.getFrameRate();
        short[] samples = s.read(s.available());
        // 44 header bytes plus 2 bytes per sample, written little-endian as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size minus 8, i.e. 36 plus the data. The fmt chunk holds size
        // 16, PCM format 1, one channel, the rate, a byte rate of 2 * rate, block align 2 and 16
        // bits, followed by the data size. For 16000 Hz and 8000 samples: RIFF size 16036, byte
        // rate 32000, data size 16000.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples.length);
        for (short v : samples)
            b.putShort(v);
        // The whole array, header and samples, is written in one call; an IOException becomes an
        // MMException.
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(b.array());
        } catch (IOException e) {
            throw new MMException("could not save the audio to " + fileName, e);
        }
    }

    /** Saves the last recording as pathName/baseFileName.format; only "wav" is written. */
    public void saveAudioFile(String pathName, String baseFileName, String format) throws MMException {
        // Any format other than wav, in any letter case, is refused before anything is written; a
        // null format is refused too.
        if (!"wav".equalsIgnoreCase(format))
            throw new MMException("unsupported audio format " + format);
        // The extension is lower-cased: ("dir", "take1", "WAV") writes dir/take1.wav.
        saveAudioFile(new File(pathName, baseFileName + "." + format.toLowerCase(Locale.US)).getPath());
    }

    public List<MMAudioMetaData> getAudioMetaData() {
        return new ArrayList<>(mAudioMetaData);
    }

    // ---- grammar fields

    /** Adds (replaces) the grammar field name with the JSGF text grammar and its help. */
    public void addGrammarWithName(String grammar, String name, MMHelp help) throws MMException {
        if (grammar == null || name == null)
            throw new MMException("a grammar needs its text and its name");
        // The field is stored before the recognizer is asked. put keeps an existing name's
        // position but resets its enabled flag to true.
        mFields.put(name, new Field(grammar, help));
        if (mRecognizer != null) {
            try {
                // On refusal the name is removed from the stored fields, so an earlier grammar
                // under that name does not come back.
                mRecognizer.addGrammar(name, withWords(grammar));
            } catch (RuntimeException e) {
                mFields.remove(name);
                throw new MMException("the grammar " + name + " was refused", e);
            }
        }
    }

    public void removeGrammar(String name) {
        // Unknown names are ignored; the recognizer is told only when the field existed.
        if (mFields.remove(name) != null && mRecognizer != null)
            mRecognizer.removeGrammar(name);
    }

    public String[] listAllFields() throws MMException {
        return mFields.keySet().toArray(new String[0]);
    }

    public String[] listAllEnabledFields() {
        List<String> enabled = new ArrayList<>();
        for (Map.Entry<String, Field> f : mFields.entrySet())
            if (f.getValue().enabled)
                enabled.add(f.getKey());
        return enabled.toArray(new String[0]);
    }

    public void enableField(String name) throws MMException {
        setFieldEnabled(name, true);
    }

    public void disableField(String name) throws MMException {
        setFieldEnabled(name, false);
    }

    private void setFieldEnabled(String name, boolean enabled) throws MMException {
        // An unknown name throws. While disconnected only the stored flag changes, and connect
        // applies it later.
        Field f = mFields.get(name);
        if (f == null)
            throw new MMException("no field " + name);
        f.enabled = enabled;
        if (mRecognizer != null)
            mRecognizer.setFieldEnabled(name, enabled);
    }

    /** The help of the active fields, in the order they were added: a field given none gets it from its grammar. */
    public MMHelp helpForActiveFields() {
        // Entries are appended field by field; disabled fields add nothing.
        MMHelp help = new MMHelp();
        for (Field f : mFields.values())
            if (f.enabled)
                help.entries.addAll((f.help != null ? f.help : helpFromGrammar(f.grammar)).entries);
        return help;
    }

    /**
     * One entry for each alternative of each public rule: the words as the grammar writes them (tags
     * left out) give the alternative's commandId tag, or else the rule's name.
     */
    private static MMHelp helpFromGrammar(String grammar) {
        MMHelp help = new MMHelp();
        // Block and line comments are removed first, so rule syntax inside them is not matched.
        String g = grammar.replaceAll("(?s)/\\*.*?\\*/|//[^\n]*", "");
        // Matches each "public <name> =" header; only public rules produce entries.
        java.util.regex.Matcher rule = java.util.regex.Pattern.compile("public\\s+<([\\w.-]+)>\\s*=").matcher(g);
        while (rule.find()) {
            int depth = 0, start = rule.end(), i = start;
            // Scans to the rule's semicolon at nesting depth 0, and each '|' at depth 0 ends one
            // alternative. For "public <go> = go home {this.commandId='home'} | stop;" the
            // alternatives are "go home {this.commandId='home'}" and "stop".
            for (; i < g.length() && (depth > 0 || g.charAt(i) != ';'); i++) {
                char c = g.charAt(i);
                depth += "([{".indexOf(c) >= 0 ? 1 : ")]}".indexOf(c) >= 0 ? -1 : 0;
                if (depth == 0 && c == '|') {
                    addHelpEntry(help, g.substring(start, i), rule.group(1));
                    start = i + 1;
                }
            }
            // The text after the last '|' is the final alternative, so a rule without '|' gives a
            // single entry.
            addHelpEntry(help, g.substring(start, i), rule.group(1));
        }
        return help;
    }

    private static void addHelpEntry(MMHelp help, String alternative, String rule) {
        // The commandId value may be in single or double quotes.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("this\\.commandId\\s*=\\s*['\"]([^'\"]*)").matcher(alternative);
        // Tags in braces become spaces and runs of white space collapse, so "go {x} home" gives
        // "go home".
        String words = alternative.replaceAll("\\{[^}]*\\}", " ").trim().replaceAll("\\s+", " ");
        // Outer parentheses around the whole alternative are removed repeatedly: "((go home))"
        // gives "go home", while "(go) (home)" is kept as it is.
        while (isOneGroup(words))
            words = words.substring(1, words.length() - 1).trim();
        // An alternative without a commandId tag takes the rule's name as its id.
        help.addEntry(new MMHelpEntry(words, id.find() ? id.group(1) : rule));
    }

    /** Whether the words are one group, "( ... )", whose parentheses enclose all of them. */
    private static boolean isOneGroup(String words) {
        // Returns at the first point where the depth is back to 0. The words form a group only if
        // that point is the last character and the first character is '('. "go" returns false at i
        // = 0; "" and an unbalanced "(a" fall through to false.
        for (int i = 0, depth = 0; i < words.length(); i++) {
            depth += words.charAt(i) == '(' ? 1 : words.charAt(i) == ')' ? -1 : 0;
            if (depth == 0)
                return words.charAt(0) == '(' && i == words.length() - 1;
        }
        return false;
    }

    /** The author's abbreviations (none when the author's settings have none). */
    public MMHelp helpForAbbreviations() {
        // No author, or null from the author, gives an empty help.
        MMHelp help = mAuthor == null ? null : mAuthor.authorCommands();
        return help == null ? new MMHelp() : help;
    }

    // ---- words

    /**
     * Adds (replaces) a word of a word class: grammars that name the class as a rule, <wordClass>,
     * take its spoken form from the next commitChanges on, whether or not it is marked active.
     */
    public void addWord(String internal, String written, String spoken, String wordClass, float lprob, boolean active) throws MMException {
        // A word with the same internal form replaces the old one. The recognizer hears it only
        // when grammars are sent again by commitChanges, connect or addGrammarWithName.
        if (internal == null || spoken == null || wordClass == null)
            throw new MMException("a word needs its internal form, spoken form and word class");
        mWords.put(internal, new String[] {written, spoken, wordClass, Float.toString(lprob)});
    }

    public void removeWord(String internal) throws MMException {
        // An unknown internal form throws.
        if (mWords.remove(internal) == null)
            throw new MMException("no word " + internal);
    }

    /** Gives the recognizer the grammars again with the words as they are now. */
    public void commitChanges() {
        // While disconnected there is nothing to do: connect sends the grammars with the current
        // words anyway.
        if (mRecognizer == null)
            return;
        // Every field is sent again, enabled or not, each with the current words merged in.
        for (Map.Entry<String, Field> f : mFields.entrySet())
            mRecognizer.addGrammar(f.getKey(), withWords(f.getValue().grammar));
    }

    /**
     * The grammar with a rule for each rule it names but does not define: a word class, whose
     * words' spoken forms are its alternatives (none yet: it matches nothing).
     */
    private String withWords(String grammar) {
        StringBuilder g = new StringBuilder(grammar);
        // Scans every <name> reference in the original text, rule definitions included; defined
        // names are filtered out below.
        java.util.regex.Matcher ref = java.util.regex.Pattern.compile("<([\\w.-]+)>").matcher(grammar);
        Set<String> done = new HashSet<>();
        while (ref.find()) {
            String name = ref.group(1);
            // Skips the JSGF special rules NULL and VOID, names already handled, and names the
            // grammar defines with "<name> =". With words "red" and "blue" of class color, a
            // grammar using <color> gets "<color> = red | blue;" appended.
            if (name.equals("NULL") || name.equals("VOID") || !done.add(name)
                    || java.util.regex.Pattern.compile("<" + java.util.regex.Pattern.quote(name) + ">\\s*=").matcher(grammar).find())
                continue;
            List<String> spoken = new ArrayList<>();
            for (String[] w : mWords.values())
                if (w[2].equals(name))
                    spoken.add(w[1].replace("'", "").trim());
            // A class with no words gets <VOID>, so rules that need it match nothing.
            g.append("\n<").append(name).append("> = ").append(spoken.isEmpty() ? "<VOID>" : String.join(" | ", spoken)).append(";\n");
        }
        return g.toString();
    }

    // ---- toolbar

    public void connectToolbar(MMToolbar toolbar) {
        mCurrentToolbar = toolbar;
        try {
            // The toolbar's grammar becomes an ordinary field whose help comes from
            // helpFromGrammar. A refusal is only logged, and the toolbar is still kept.
            addGrammarWithName(MMToolbar.toolbarGrammar, MMToolbar.grammarName, null);
        } catch (MMException e) {
            MMMobile.logMessage(e.toString());
        }
        // a toolbar connected after the recognizer hears that it is ready
        if (mRecognizer != null)
            toolbar.recognizerReady();
    }

    // ---- editing commands

    public void enableEditingCommandsWithContextProvider(MMEditorAccess editor) {
        predictionTextContextProvider = editor;
        mEditingCommandsEnabled = true;
        updateEditingCommands();
    }

    public void disableEditingCommands() {
        mEditingCommandsEnabled = false;
        // Removes the field from storage and from the recognizer; the context provider stays set.
        removeGrammar(EDITING_COMMANDS_FIELD);
    }

    /**
     * Renews the editing-command grammar: its "select ..." and "move ... text" commands take the
     * words of the editor's text as it is now.
     */
    public void updateEditingCommands() {
        if (!mEditingCommandsEnabled)
            return;
        // A sorted set keeps each word once, in alphabetical order.
        Set<String> words = new java.util.TreeSet<>();
        if (predictionTextContextProvider != null) {
            // Joined with a space so the last word on the left and the first word on the right
            // stay separate.
            String text = predictionTextContextProvider.leftContext() + " " + predictionTextContextProvider.rightContext();
            // Lower-cased and split at anything other than letters, digits and apostrophes; tokens
            // that start with an apostrophe are dropped. "Don't stop, 'Bob'" gives "don't" and
            // "stop".
            for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}']+"))
                if (!w.isEmpty() && !w.startsWith("'"))
                    words.add(w);
        }
        // <TEXT_WORDS> in the asset becomes the words as alternatives, or <VOID> when the editor
        // has none: "hello" and "world" give "hello | world".
        String grammar = editingGrammar().replace("<TEXT_WORDS>", words.isEmpty() ? "<VOID>" : String.join(" | ", words));
        try {
            // Adding under the same name replaces the field and makes it active again.
            addGrammarWithName(grammar, EDITING_COMMANDS_FIELD, null);
        } catch (MMException e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /** The asset's text, read once. */
    private String editingGrammar() {
        if (mEditingGrammar != null)
            return mEditingGrammar;
        StringBuilder g = new StringBuilder();
        try (InputStream in = MMMobile.getContext().getAssets().open("editingcommands.gram");
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null)
                g.append(line).append('\n');
        } catch (IOException e) {
            MMMobile.logMessage("editing commands grammar: " + e);
            // On a read failure "" is returned and not cached, so the next call tries the asset
            // again.
            return "";
        }
        mEditingGrammar = g.toString();
        return mEditingGrammar;
    }

    /** Carries out an editing command result on the editing commands delegate. */
    private void runEditingCommand(MMResultObject result) {
        MMEditingCommandsDelegate editor = editingCommandsDelegate;
        // The commandId tag names a method of the delegate; a result without one is ignored.
        String name = result.getCommandIdFromJsonDetail();
        if (editor == null || name == null)
            return;
        if (!mProcessFieldCommands && (name.equals("nextField") || name.equals("previousField")))
            return;
        String text = result.getStringValueFromJsonDetail("text");
        String argument = null;
        try {
            // Names ending in Words take an int count, with 0 turned into 1. Names ending in Text
            // take the spoken words after the first skip of them. All other names take no
            // argument. For "select the big house" with skip 1, the argument is "the big house".
            if (name.endsWith("Words")) {
                int count = result.getIntValueFromJsonDetail("count");
                // getMethod finds only public methods with exactly this signature. A missing
                // method or one that throws is logged, and no executedEditingCommand is sent.
                editor.getClass().getMethod(name, int.class).invoke(editor, count == 0 ? 1 : count);
            } else if (name.endsWith("Text")) {
                String[] spoken = result.getText().trim().split("\\s+");
                int skip = result.getIntValueFromJsonDetail("skip");
                // Math.min turns a skip larger than the word count into an empty argument instead
                // of an exception.
                argument = String.join(" ", java.util.Arrays.copyOfRange(spoken, Math.min(skip, spoken.length), spoken.length));
                editor.getClass().getMethod(name, String.class).invoke(editor, argument);
            } else {
                editor.getClass().getMethod(name).invoke(editor);
            }
        } catch (ReflectiveOperationException e) {
            MMMobile.logMessage("editing command " + name + " failed: " + e);
            return;
        }
        // The enum constant is "mm" plus the name with a capital first letter, so "deleteWords"
        // gives mmDeleteWords. valueOf throws IllegalArgumentException when no such constant
        // exists.
        final MMEditingCommand command = MMEditingCommand.valueOf("mm" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
        // Text commands report the words they acted on; the others report the detail's text value.
        final String selected = argument != null ? argument : text;
        notifyDelegates(p -> p.executedEditingCommand(command, selected));
    }

    /** Remembers which tagging data the adapter's dictation results go to. */
    public void addAudioTag(String adapterName, String tag) {
        // adapterName is not kept: one tag is shared by all later dictation results.
        mAudioTag = tag;
    }

    // ---- downloads of client recognizers

    public boolean isRecognizerDownloaded(String locale, MMAuthor author) {
        // Only the locale is checked. downloadRecognizer marks it at once, so progress is either 0
        // or 1.
        return mDownloaded.contains(locale);
    }

    public void downloadRecognizer(String locale, MMAuthor author) {
        // Nothing is fetched here: the locale is marked downloaded between the two events.
        mDownloadDomain = locale;
        notifyDelegates(p -> p.downloadingRecognizer());
        mDownloaded.add(locale);
        notifyDelegates(p -> p.recognizerDownloaded());
    }

    public float getRecognizerDownloadProgress(String locale, MMAuthor author) {
        return mDownloaded.contains(locale) ? 1f : 0f;
    }

    public boolean isDownloadingRecognizer(String locale, MMAuthor author) {
        return false;
    }

    public void cancelAllRecognizerDownloads(MMAuthor author, boolean notify) {
        // Only clears mDownloadDomain; locales already marked stay downloaded.
        mDownloadDomain = null;
    }

    // ---- wake word

    public boolean isWakeWordEnabled() {
        return false;
    }

    public boolean isWakeWordConfirmed() {
        return false;
    }

    /**
     * Takes the wake word as said now: the next utterance of the running recording is a wake-word
     * result. False when nothing is recording.
     */
    public boolean triggerWakeWord() {
        if (!mRecording)
            return false;
        // handleResult clears this flag when it reports the wake-word result.
        isWakeWordDetected = true;
        return true;
    }

    public void internalSetCorrelationId(String correlationId) {
        // Copied into the next wake-word result.
        mCorrelationId = correlationId;
    }

    /** A triggered wake word is not in the utterance, so there is none to take out of results. */
    public void internalNeedToRemoveWakeWordFromResult(Boolean needsToRemove) {
    }

    /** Logs an annotation of a result. */
    public void addResultAnnotationLog(String name, String value, int resultId) {
        MMMobile.logMessage("annotation of result " + resultId + " " + name + ": " + value);
    }

    // ---- results

    public int getLastResultId() {
        // -1 until the first result has been handled.
        return mLastResultId;
    }

    @Override
    public void resultReady(IAsyncRecognizer source, final AsyncResult result) {
        // Results arrive on a recognizer thread. Posting moves all handling to the main thread, so
        // only that thread touches the state that handling reads and writes.
        mMain.post(new Runnable() {
            @Override
            public void run() {
                handleResult(result);
            }
        });
    }

    private void handleResult(AsyncResult result) {
        // Results of a cancelled recording are dropped entirely; even mLastResultId is left
        // unchanged.
        if (cancelRecordingResult)
            return;
        MMResultObject r = new MMResultObject();
        r.addResult(result);
        mLastResultId = result.getResultId();
        String field = r.getField();
        // A pending wake word takes precedence: the result goes out as a wake-word result whatever
        // its field and is not kept as dictation. All three times are the moment of handling.
        if (isWakeWordDetected) {
            isWakeWordDetected = false;
            final MMWakeWordResult wake = new MMWakeWordResult(r.getText());
            wake.correlationId = mCorrelationId;
            Date end = new Date();
            wake.wakeWordConfirmedTime = end;
            wake.utteranceEndTime = end;
            wake.endpointTime = end;
            wake.resultIds.add(result.getResultId());
            notifyDelegates(p -> p.wakeWordResult(wake));
            return;
        }
        // A result with no field is dictation. It is always kept for finalizeDocument, even when
        // dictation is disabled or the result is partial.
        if (field == null || field.isEmpty()) {
            mDocumentResults.add(result);
            if (mDictationEnabled && (!sendOnlyCompleteDicatation || !r.isPartial())) {
                final String text = r.getText();
                final String tag = mAudioTag;
                notifyDelegates(p -> p.dictationResult(text, null, tag));
            }
            return;
        }
        if (saveAudioFromGrammars)
            mAudioMetaData.add(new MMAudioMetaData(null, field, r.getText()));
        // Editing commands and the toolbar's field are handled internally and never reach
        // interactiveResult. The toolbar name is compared ignoring case, and only when a toolbar
        // is connected.
        if (field.equals(EDITING_COMMANDS_FIELD)) {
            runEditingCommand(r);
        } else if (mCurrentToolbar != null && field.equalsIgnoreCase(MMToolbar.grammarName)) {
            mCurrentToolbar.processToolbarGrammarResult(r);
        } else {
            final MMResultObject ro = r;
            final String detail = r.getDetail();
            notifyDelegates(p -> p.interactiveResult(ro, field, detail));
        }
    }

    /**
     * One method, so each event can be passed as a lambda that calls the matching protocol method.
     */
    private interface Event {
        void to(MMInteractiveProtocol p);
    }

    /** Tells the delegate, the toolbar and the assistant capture delegate, on the main thread. */
    private void notifyDelegates(final Event e) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The list is built when the event runs, so a delegate set or cleared in the
                // meantime is honored; null slots are skipped.
                for (MMInteractiveProtocol p : new MMInteractiveProtocol[] {delegate, mCurrentToolbar, assistantCaptureDelegate})
                    if (p != null)
                        e.to(p);
            }
        };
        // On the main thread the event runs at once, in order with the caller's code; from any
        // other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            mMain.post(r);
    }

    // ---- text

    /**
     * Fits dictated text between its left and right context: a space before it unless the left
     * context ends in white space or the text starts with punctuation, a capital after a sentence
     * end (or at the start), and a space after it when the right context starts with a word.
     */
    public static String formatString(String text, String left, String right) {
        if (text == null || text.isEmpty())
            return text;
        // Null contexts count as empty.
        String l = left == null ? "" : left, r = right == null ? "" : right;
        String t = text;
        // Trailing white space is trimmed before checking for a sentence end.
        String before = l.replaceAll("\\s+$", "");
        // Capitalizes at the start, after . ! or ? with any spaces between, or when the left
        // context ends in a newline: ("hello", "Done. ", "") gives "Hello".
        if (before.isEmpty() || before.endsWith(".") || before.endsWith("!") || before.endsWith("?") || l.endsWith("\n"))
            t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
        // Adds a space unless the left context is empty or ends in white space, or the text starts
        // with . , ; : ! ? or ). So ("world", "hello", "") gives " world", while (",", "hello",
        // "") stays ",".
        if (!l.isEmpty() && !Character.isWhitespace(l.charAt(l.length() - 1)) && ".,;:!?)".indexOf(t.charAt(0)) < 0)
            t = " " + t;
        // Adds a trailing space when the right context starts with a letter or digit: ("big", "a
        // ", "house") gives "big ".
        if (!r.isEmpty() && Character.isLetterOrDigit(r.charAt(0)))
            t = t + " ";
        return t;
    }
}
