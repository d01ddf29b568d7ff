/*
 * Stand-in engine (not product code): RecognizerFactory and the recognizer stand-in's state. A
 * recognizer has a grammar context and a dictation context over one dictionary: the IDictionary
 * the resource configuration (an XML object configuration) builds for the id resourceId, else an
 * open dictionary without a Dict (see IDictionaryNatives) named resourceId, or "dictation"; the
 * dictation context has the dictionary's name.
 *
 * Decoding (decode): the words of an utterance are the words that go with its audio (Samples.text);
 * a frame is 10 ms of samples. Words are heard in proportion to the samples decoded; the result is
 * final when the source is drained and inactive, or on finalize. Each active context then has:
 * dictation: the words heard, confidence the share of them the dictionary knows, a final result only
 * with words; grammar: until final the words heard, at the end the words if the enabled public rules
 * of its top-level grammars parse them (confidence 1, the parse's rule), else no result; an
 * alignment grammar (createAlignmentGrammar) is one such grammar whose single rule is the
 * transcript, and it hears the transcript when no words go with the audio. Token corrections with
 * adapt are adaptation data while adaptation is enabled; performAdaptation adds each corrected
 * token sequence to the user profile's adapted transcripts (IUserProfileNatives.Profile).
 * The same engine is the recognizer's RecognizerSync (RecognizerSyncNatives.of), whose acoustic
 * model is the HmmMap of its Dictionary (EngineAcousticNatives).
 */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.audio.Samples;
import anymodal.base.IInstallableNatives;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.parser.CompactGrammarParser;
import com.jalmevan.xcalibur.parser.CompactGrammarParserConfig;
import com.jalmevan.xcalibur.recognition.DictionaryBase;
import com.jalmevan.xcalibur.xml.Document;
import com.talmezo.grammar.GrammarSetFactory;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;
import com.talmezo.recognition.IUserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RecognizerFactoryNatives {
    /** The state of an IRecognizer. */
    public static final class Engine {
        final List<Context> contexts = new ArrayList<>();
        final DictionaryBaseNatives.Words dictionary;
        Samples source;
        int sourceStart;
        float speedVsAccuracy = 0.5f;
        int completeTimeout = 400;
        IUserProfile userProfile;
        boolean adapting;
        final List<String[]> adaptationData = new ArrayList<>();
        /** The state of its EngineAcoustic. */
        final EngineAcousticNatives.Acoustic acoustic = new EngineAcousticNatives.Acoustic(this);

        Engine(DictionaryBaseNatives.Words dictionary) {
            this.dictionary = dictionary;
        }

        /** The words going with the source, none without text. */
        String[] words() {
            String text = (source == null) ? null : source.text;
            return (text == null || text.isBlank()) ? new String[0] : text.trim().split("\\s+");
        }
    }

    /** The state of an IRecognizerContext. */
    public static final class Context {
        final Engine engine;
        final boolean dictation;
        final DictionaryBaseNatives.Words dictionary;
        boolean active;
        IGrammarSet grammars;
        String[] alignment;
        boolean available;
        boolean fin;
        float confidence;
        String[] tokens = new String[0];
        IRuleName ruleName;

        Context(Engine engine, boolean dictation, DictionaryBaseNatives.Words dictionary) {
            this.engine = engine;
            this.dictation = dictation;
            this.dictionary = dictionary;
        }

        /** Takes the result for the share heard of the words (all of them when final). */
        void update(String[] words, double heard, boolean fin) {
            if (alignment != null && words.length == 0)
                words = alignment;
            String[] part = fin ? words : Arrays.copyOf(words, (int) (words.length * heard));
            this.fin = fin;
            ruleName = null;
            if (dictation) {
                tokens = part;
                available = !fin || part.length > 0;
                int known = 0;
                for (String w : part)
                    if (IDictionaryNatives.knows(dictionary, w))
                        known++;
                confidence = (part.length == 0) ? 0 : known / (float) part.length;
            } else if (!fin) {
                tokens = part;
                available = true;
                confidence = 0;
            } else {
                IRuleParse parse = (part.length == 0) ? null : parse(part);
                available = parse != null;
                tokens = available ? part : new String[0];
                confidence = available ? 1 : 0;
                ruleName = available ? parse.getRuleName() : null;
            }
        }

        void clear() {
            available = false;
            fin = false;
            confidence = 0;
            tokens = new String[0];
            ruleName = null;
        }

        /** The parse of the words by the enabled public rules of the top-level grammars, null if none. */
        IRuleParse parse(String[] words) {
            if (grammars == null)
                return null;
            GrammarSet set = Handles.wrap(GrammarSet.class, Handles.get(grammars));
            CompactGrammarParser parser = new CompactGrammarParser(set);
            CompactGrammarParserConfig config = parser.getDefaultParserConfig();
            config.makeAllRulesTopLevel(false);
            boolean any = false;
            for (String name : set.listTopLevelGrammars()) {
                IRuleGrammarJsgf g = (IRuleGrammarJsgf) set.getGrammar(name);
                for (String rule : g.listRuleNames())
                    if (g.isEnabled(rule) && g.isRulePublic(rule)) {
                        config.makeRuleTopLevel(name + "." + rule, true);
                        any = true;
                    }
            }
            return any ? parser.parse(words, config) : null;
        }
    }

    private RecognizerFactoryNatives() {
    }

    static Context context(Engine engine, boolean dictation, DictionaryBaseNatives.Words dictionary, String name) {
        Context c = IInstallableNatives.record(new Context(engine, dictation, dictionary),
                dictation ? IRecognizerContextDictation.class : IRecognizerContextGrammar.class, "Name", name);
        synchronized (engine) {
            engine.contexts.add(c);
        }
        return c;
    }

    static IRecognizer construct(String resourceId, Document resourceManager) throws Throwable {
        DictionaryBaseNatives.Words dictionary;
        if (resourceManager != null && resourceId != null) {
            IDictionary d = (IDictionary) resourceManager.forName(resourceId).getObject(true);
            dictionary = Handles.get(d);
        } else {
            dictionary = new DictionaryBaseNatives.Words(resourceId == null ? "dictation" : resourceId, null, null,
                    null, null);
            IInstallableNatives.record(dictionary, DictionaryBase.class, "Name", dictionary.name);
        }
        Engine engine = new Engine(dictionary);
        Context grammar = context(engine, false, dictionary, "grammar");
        grammar.grammars = GrammarSetFactory.construct();
        context(engine, true, dictionary, dictionary.name);
        return Handles.wrap(IRecognizer.class, engine);
    }
}
