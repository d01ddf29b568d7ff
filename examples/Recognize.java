// README example: allocates the JSAPI recognizer, loads and enables the JSGF grammar given first on
// the command line and recognizes the WAV file given second (the stand-in recognizer hears the
// words of the .txt beside it), printing the recognizer's events and the result.
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.jsapi.Recognizer;
import com.jalmevan.xcalibur.jsapi.RecognizerEvent;
import com.jalmevan.xcalibur.jsapi.RecognizerListener;
import com.jalmevan.xcalibur.jsapi.RecognizerModeDesc;
import com.talmezo.audio.AudioConversionTools;

import java.io.FileReader;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.speech.EngineErrorEvent;
import javax.speech.EngineEvent;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.RuleGrammar;

public class Recognize {
    static final String[] RESULT_EVENTS = { "RESULT_CREATED", "RESULT_UPDATED", "GRAMMAR_FINALIZED",
            "RESULT_ACCEPTED", "RESULT_REJECTED" };

    public static void main(String[] args) throws Exception {
        Recognizer rec = new Recognizer(new RecognizerModeDesc(null));
        CountDownLatch finalized = new CountDownLatch(1);
        rec.addEngineListener(new Printer());
        rec.addResultListener(new ResultAdapter() {
            public void resultCreated(ResultEvent e) { print(e); }
            public void resultUpdated(ResultEvent e) { print(e); }
            public void grammarFinalized(ResultEvent e) { print(e); }
            public void resultAccepted(ResultEvent e) { print(e); finalized.countDown(); }
            public void resultRejected(ResultEvent e) { print(e); finalized.countDown(); }
        });

        rec.allocate();
        rec.requestFocus();
        RuleGrammar grammar;
        try {
            grammar = rec.loadJSGF(new FileReader(args[0]));
        } catch (GrammarException e) {
            System.out.println(e);
            rec.deallocate();
            return;
        }
        grammar.setEnabled(true);
        rec.commitChanges();

        // the utterance waits for the commit; the changes of a result are committed after it
        rec.recognizeUtt(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(args[1]), "wav"));
        finalized.await();
        rec.waitEngineState(Recognizer.LISTENING | Recognizer.IDLE);
        rec.deallocate();
    }

    static void print(ResultEvent e) {
        Result r = (Result) e.getSource();
        StringBuilder words = new StringBuilder();
        for (ResultToken t : r.getBestTokens())
            words.append(' ').append(t.getWrittenText());
        System.out.println("result: " + RESULT_EVENTS[e.getId() - ResultEvent.RESULT_CREATED] + ":" + words);
        if (e.getId() == ResultEvent.RESULT_ACCEPTED && r instanceof FinalRuleResult && r.getGrammar() instanceof RuleGrammar) {
            FinalRuleResult f = (FinalRuleResult) r;
            System.out.println("  grammar " + r.getGrammar().getName() + ", rule <" + f.getRuleName(0) + ">, tags "
                    + Arrays.toString(f.getTags()));
        }
    }

    /** Prints the recognizer's events. */
    static class Printer implements RecognizerListener {
        static void print(String name, EngineEvent e) {
            System.out.println("recognizer: " + name);
        }

        public void engineAllocated(EngineEvent e) { print("ENGINE_ALLOCATED", e); }
        public void engineDeallocated(EngineEvent e) { print("ENGINE_DEALLOCATED", e); }
        public void engineAllocatingResources(EngineEvent e) { print("ENGINE_ALLOCATING_RESOURCES", e); }
        public void engineDeallocatingResources(EngineEvent e) { print("ENGINE_DEALLOCATING_RESOURCES", e); }
        public void enginePaused(EngineEvent e) { print("ENGINE_PAUSED", e); }
        public void engineResumed(EngineEvent e) { print("ENGINE_RESUMED", e); }
        public void engineError(EngineErrorEvent e) { print("ENGINE_ERROR", e); }
        public void changesCommitted(javax.speech.recognition.RecognizerEvent e) { print("CHANGES_COMMITTED", e); }
        public void focusGained(javax.speech.recognition.RecognizerEvent e) { print("FOCUS_GAINED", e); }
        public void focusLost(javax.speech.recognition.RecognizerEvent e) { print("FOCUS_LOST", e); }
        public void recognizerProcessing(javax.speech.recognition.RecognizerEvent e) { print("RECOGNIZER_PROCESSING", e); }
        public void recognizerSuspended(javax.speech.recognition.RecognizerEvent e) { print("RECOGNIZER_SUSPENDED", e); }
        public void recognizerIdle(RecognizerEvent e) { print("RECOGNIZER_IDLE", e); }
        public void recognizerBusy(RecognizerEvent e) { print("RECOGNIZER_BUSY", e); }
        public void recognizerWaiting(RecognizerEvent e) { print("RECOGNIZER_WAITING", e); }
    }
}
