/*
 * Drives the recognizer end to end on generated audio. wav writes a WAV with a tone and a
 * transcript beside it, and stream turns the WAV into a sample stream. allocate or
 * allocateWithoutFocus builds a recognizer whose listeners queue every result event and the state
 * at every commit. Tests feed audio through the recorder property, recognizeUtt,
 * recognizeCompleteUtt or adaptOn, and untilFinalized collects one result's events up to its
 * acceptance or rejection. The tests cover rule grammars and focus, dictation, parsing and speaker
 * adaptation; tearDown clears the recorder property and deallocates both recognizers.
 */
package com.jalmevan.xcalibur.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import anymodal.Handles;
import anymodal.recognition.IUserProfileNatives;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.ISampleStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleParse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecognizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The recognizer most recently allocated; commit and loadCommands act on it.
     */
    private Recognizer rec;
    /** A second recognizer, for the focus tests. */
    private Recognizer other;
    /** Ids of the result events, in order; the results with them. */
    private final BlockingQueue<ResultEvent> events = new LinkedBlockingQueue<>();
    /**
     * The engine state at each changes-committed event; commit uses only the event's arrival.
     */
    private final BlockingQueue<Long> commits = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        // Cleared first, so a recorder file set by one test cannot feed the next.
        System.clearProperty("anymodal.recorder");
        if (rec != null)
            rec.deallocate();
        if (other != null)
            other.deallocate();
    }

    /** A 16 kHz WAV: 0.3 s of silence, 1 s of a 500 Hz tone, 0.7 s of silence; text in a .txt beside it. */
    private File wav(String name, String text) throws Exception {
        // 2 bytes per 16-bit sample for 32000 samples, which is 2 s at 16 kHz.
        ByteBuffer b = ByteBuffer.allocate(2 * 32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int t = 0; t < 32000; t++)
            b.putShort((short) ((t >= 4800 && t < 20800) ? Math.round(8000 * Math.sin(2 * Math.PI * 500 * t / 16000)) : 0));
        File f = new File(tmp.getRoot(), name + ".wav");
        // Signed little-endian 16-bit mono PCM, with the length given as 32000 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), new AudioFormat(16000, 16, 1, true, false),
                32000), AudioFileFormat.Type.WAVE, f);
        // The transcript shares the WAV's base name.
        Files.writeString(new File(tmp.getRoot(), name + ".txt").toPath(), text + "\n");
        return f;
    }

    private static ISampleStream stream(File wav) throws Exception {
        // Reads the file through the project's FileInputStream, decoding it as wav.
        return AudioConversionTools.readSampleStreamFromStream(new FileInputStream(wav.getPath()), "wav");
    }

    /** An allocated recognizer with the focus, its result and commit events recorded. */
    private Recognizer allocate(Properties settings) throws Exception {
        // Focus is requested only after allocation; allocateWithoutFocus leaves it to the test.
        allocateWithoutFocus(settings).requestFocus();
        return rec;
    }

    private Recognizer allocateWithoutFocus(Properties settings) throws Exception {
        // Replaces rec, so a test that holds two recognizers must keep the earlier one in other
        // for tearDown.
        rec = new Recognizer(new RecognizerModeDesc(settings));
        // Every result callback queues its event, so untilFinalized sees the whole sequence in
        // arrival order.
        rec.addResultListener(new ResultAdapter() {
            @Override
            public void resultCreated(ResultEvent e) {
                events.add(e);
            }

            @Override
            public void resultUpdated(ResultEvent e) {
                events.add(e);
            }

            @Override
            public void grammarFinalized(ResultEvent e) {
                events.add(e);
            }

            @Override
            public void resultAccepted(ResultEvent e) {
                events.add(e);
            }

            @Override
            public void resultRejected(ResultEvent e) {
                events.add(e);
            }
        });
        rec.addEngineListener(new javax.speech.recognition.RecognizerAdapter() {
            @Override
            public void changesCommitted(javax.speech.recognition.RecognizerEvent e) {
                commits.add(e.getNewEngineState());
            }
        });
        rec.allocate();
        return rec;
    }

    private void commit() throws Exception {
        commits.clear();
        rec.commitChanges();
        // The listener reports the commit asynchronously; waiting up to 10 s keeps later
        // assertions from running ahead of it.
        assertTrue("changes committed", commits.poll(10, TimeUnit.SECONDS) != null);
    }

    /** The ids of the result events up to the result's acceptance or rejection; the final event last. */
    private List<ResultEvent> untilFinalized() throws Exception {
        List<ResultEvent> got = new ArrayList<>();
        while (true) {
            // Each event must arrive within 10 s of the previous one; on a timeout, the failure
            // lists the events seen so far.
            ResultEvent e = events.poll(10, TimeUnit.SECONDS);
            assertTrue("result events " + got, e != null);
            got.add(e);
            // Only acceptance or rejection ends the collection, so the created, updated and
            // finalized events before it stay in the list.
            if (e.getId() == ResultEvent.RESULT_ACCEPTED || e.getId() == ResultEvent.RESULT_REJECTED)
                return got;
        }
    }

    private static int[] ids(List<ResultEvent> got) {
        // Filtering out RESULT_UPDATED keeps the comparison independent of how many updates
        // arrive.
        return got.stream().mapToInt(ResultEvent::getId).filter(id -> id != ResultEvent.RESULT_UPDATED).toArray();
    }

    private static String words(ResultToken[] tokens) {
        StringBuilder b = new StringBuilder();
        for (ResultToken t : tokens)
            b.append(b.length() == 0 ? "" : " ").append(t.getWrittenText());
        return b.toString();
    }

    private RuleGrammar loadCommands() throws Exception {
        // The grammar resource is read as UTF-8; enabling it takes effect at the commit that
        // follows.
        RuleGrammar g = (RuleGrammar) rec.loadJSGF(new InputStreamReader(
                getClass().getResourceAsStream("/jsapi/commands.gram"), StandardCharsets.UTF_8));
        g.setEnabled(true);
        commit();
        return g;
    }

    /** A rule grammar's utterance from the recorder is accepted with its rule and tags; others are rejected. */
    @Test(timeout = 60000)
    public void recognizesRuleGrammarUtterances() throws Exception {
        allocate(null);
        RuleGrammar g = loadCommands();

        // The recorder property names the file the recognizer reads as its input once resumed.
        System.setProperty("anymodal.recorder", wav("open", "open the window").getPath());
        rec.resume();
        List<ResultEvent> got = untilFinalized();
        assertArrayEquals(new int[] { ResultEvent.RESULT_CREATED, ResultEvent.GRAMMAR_FINALIZED, ResultEvent.RESULT_ACCEPTED },
                ids(got));
        FinalRuleResult r = (FinalRuleResult) got.get(got.size() - 1).getSource();
        assertSame(g, r.getGrammar());
        assertEquals("open the window", words(r.getBestTokens()));
        assertEquals("open", r.getRuleName(0));
        // Tags are listed object first, then command, as in the {door} {close} order of the parse
        // below.
        assertArrayEquals(new String[] { "window", "open" }, r.getTags());

        // "open the garage" matches no rule, so the result is rejected and has no grammar.
        rec.recognizeUtt(stream(wav("garage", "open the garage")));
        got = untilFinalized();
        assertEquals(ResultEvent.RESULT_REJECTED, got.get(got.size() - 1).getId());
        assertNull(((FinalRuleResult) got.get(got.size() - 1).getSource()).getGrammar());
    }

    /** The accepted rule result that ends the next result's events. */
    private FinalRuleResult accepted() throws Exception {
        List<ResultEvent> got = untilFinalized();
        assertEquals(ResultEvent.RESULT_ACCEPTED, got.get(got.size() - 1).getId());
        return (FinalRuleResult) got.get(got.size() - 1).getSource();
    }

    /** Rule grammars follow the focus: A's rule while A's recognizer has it, then B's, committed without it. */
    @Test(timeout = 60000)
    public void ruleGrammarsFollowTheFocus() throws Exception {
        Recognizer a = allocate(null);
        RuleGrammar commands = loadCommands();
        // The first recognizer is kept in other, because allocateWithoutFocus replaces rec and
        // tearDown must still deallocate it.
        other = a;
        Recognizer b = allocateWithoutFocus(null);
        RuleGrammar calls = (RuleGrammar) b.loadJSGF(new StringReader(
                "#JSGF V1.0;\ngrammar calls;\npublic <call> = call the (nurse {nurse} | doctor {doctor});\n"));
        calls.setEnabled(true);
        // commit now acts on b, so calls is committed while b does not have the focus.
        commit();
        // Even after b requests the focus, a's next utterance is still accepted by commands.
        b.requestFocus();

        a.recognizeCompleteUtt(stream(wav("open", "open the window")));
        FinalRuleResult r = accepted();
        assertSame(commands, r.getGrammar());
        assertEquals("open", r.getRuleName(0));
        assertArrayEquals(new String[] { "window", "open" }, r.getTags());

        // Once a releases the focus, the same utterance is rejected, while b's call is accepted by
        // calls.
        a.releaseFocus();
        a.recognizeCompleteUtt(stream(wav("open", "open the window")));
        List<ResultEvent> got = untilFinalized();
        assertEquals(ResultEvent.RESULT_REJECTED, got.get(got.size() - 1).getId());
        b.recognizeCompleteUtt(stream(wav("call", "call the nurse")));
        r = accepted();
        assertSame(calls, r.getGrammar());
        assertArrayEquals(new String[] { "nurse" }, r.getTags());
    }

    /** The README's order: a grammar enabled and committed before requestFocus() gives its rule on the first utterance. */
    @Test(timeout = 60000)
    public void focusAfterTheCommitActivatesTheGrammar() throws Exception {
        // The grammar is loaded, enabled and committed first, and the focus is requested only
        // afterwards.
        allocateWithoutFocus(null);
        loadCommands();
        rec.requestFocus();
        rec.recognizeCompleteUtt(stream(wav("close", "close the door")));
        assertEquals("close", accepted().getRuleName(0));
    }

    /** With the dictation grammar active, the utterance's words come back as the result's tokens. */
    @Test(timeout = 60000)
    public void dictatesTheWordsOfTheUtterance() throws Exception {
        allocate(null);
        // Like a rule grammar, the dictation grammar's enabling takes effect at the commit.
        DictationGrammar d = (DictationGrammar) rec.getDictationGrammar(null);
        d.setEnabled(true);
        commit();

        rec.recognizeCompleteUtt(stream(wav("dictation", "the patient is stable")));
        List<ResultEvent> got = untilFinalized();
        assertEquals(ResultEvent.RESULT_ACCEPTED, got.get(got.size() - 1).getId());
        // Every event of a result carries that result as its source, so the first event serves for
        // the checks.
        javax.speech.recognition.Result r = (javax.speech.recognition.Result) got.get(0).getSource();
        assertSame(d, r.getGrammar());
        assertEquals("the patient is stable", words(r.getBestTokens()));
    }

    /** Parsing a sentence gives the parse of the rule that matches it; no parse for others. */
    @Test(timeout = 60000)
    public void parsesSentencesWithTheRuleGrammar() throws Exception {
        allocate(null);
        RuleGrammar g = loadCommands();

        // A null rule name lets any rule of the grammar match. Naming open limits the parse to
        // that rule, so "close the door" then gets no parse.
        RuleParse p = g.parse("close the door", null);
        assertEquals("close", p.getRuleName().getSimpleRuleName());
        // The parse prints the qualified rule name, then the words, then their tags.
        assertEquals("(<commands.close> = close the door {door} {close})", p.toString());
        assertNull(g.parse("close the garage", null));
        assertNull(g.parse("close the door", "open"));
    }

    /** An adaptation utterance and transcript reach the speaker's profile at the commit after finishAdaptation. */
    @Test(timeout = 60000)
    public void adaptsTheSpeakerProfile() throws Exception {
        Properties settings = new Properties();
        // Each test gets its own profile folder, so the adapted list starts empty.
        settings.setProperty("profileDbName", tmp.newFolder("profiles").getPath());
        allocate(settings);
        rec.getDictationGrammar(null).setEnabled(true);
        // Adaptation starts at the commit that follows, like other pending changes.
        rec.startAdaptation();
        commit();

        rec.adaptOn(stream(wav("adapt", "the patient is stable")), "the patient is stable");
        untilFinalized();
        rec.waitEngineState(Recognizer.LISTENING | Recognizer.IDLE); // the utterance's corrections are made
        // The same list object is read once, found empty here, and found holding the transcript
        // after finishAdaptation is committed.
        List<String> adapted = Handles.<IUserProfileNatives.Profile>get(rec.getUserProfile()).adapted;
        assertEquals(List.of(), adapted);
        rec.finishAdaptation();
        commit();
        assertEquals(List.of("the patient is stable"), adapted);
    }

    /** Adaptation also runs without the focus, while no recognizer context is active. */
    @Test(timeout = 60000)
    public void adaptsWithoutTheFocus() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("profileDbName", tmp.newFolder("profiles").getPath());
        // Unlike the test above, no focus is requested and no dictation grammar is enabled.
        allocateWithoutFocus(settings);
        rec.startAdaptation();
        commit();

        rec.adaptOn(stream(wav("adapt", "the patient is stable")), "the patient is stable");
        untilFinalized();
        rec.waitEngineState(Recognizer.LISTENING | Recognizer.IDLE);
        rec.finishAdaptation();
        commit();
        assertEquals(List.of("the patient is stable"), Handles.<IUserProfileNatives.Profile>get(rec.getUserProfile()).adapted);
    }
}
