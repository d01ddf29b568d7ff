/*
 * Stand-in engine (not product code): SpokenFormGenerator, a State. The written form is split by
 * the tokenizer, and each token gets its spoken alternatives:
 *   1. a "-" between two number tokens is the through-token, when one is set ("2-3" -> "two to three");
 *   2. a token with mappings is spoken as they say (addMapping order; the first is the spoken form);
 *   3. an exception token of the tokenizer stays as written;
 *   4. a number token (starting with a digit) is parsed by the number grammar, a token without
 *      letters or digits by the symbol grammar, and, when there is a vocabulary, a word it lacks by
 *      the spelling grammar; the token is given to the grammar's public rules one character per
 *      grammar token, and the spoken form is the text of the parse's tags in order (a tagged part
 *      speaks only through its outermost tag, untagged tokens are silent), e.g. "10:30" with
 *      <time> = <hour> ":" <minutes> and <minutes> = 3 0 {thirty} ...;
 *   5. anything else, or a token its grammar does not parse, stays as written.
 * generateSpokenFormRule is the sequence of the tokens' rules: per token its alternatives (a
 * RuleAlternatives when there are several), each a RuleToken or a RuleSequence of RuleTokens.
 * Saved form: "SFGS", the tokenizer's saved form, the grammar set (int count, then per grammar a
 * top-level flag and its saved form), the grammar names and through-token (boolean + UTF each),
 * the ignore-weights flag, the mappings (int count, per written form UTF, int count + UTF spoken
 * forms). The vocabulary and the written form are not saved.
 * Selections: updateSelectionRule(grammar, ruleName, offset, selectionRule) sets rule ruleName of
 * the grammar (public when new, else as public as it was) to the alternatives of the written
 * form's runs of consecutive tokens (selectionRule false: of its single tokens), each spoken as
 * generateSpokenFormRule speaks its tokens and tagged {selection start end}: the run's first and
 * past-last character in the written form, plus offset (an empty written form gives <VOID>).
 * getSelectionStartPos/EndPos give start and end of the first such tag in a parse, -1 if none.
 */
package anymodal.tools;

import anymodal.Handles;
import anymodal.grammar.Parsing;
import anymodal.word.VocabState;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleAlternatives;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.jalmevan.xcalibur.grammar.RuleSequence;
import com.jalmevan.xcalibur.grammar.RuleTag;
import com.jalmevan.xcalibur.grammar.RuleToken;
import com.jalmevan.xcalibur.tools.SfgTokenSequence;
import com.jalmevan.xcalibur.tools.SfgTokenizer;
import com.jalmevan.xcalibur.tools.SpokenFormGenerator;
import com.jalmevan.xcalibur.word.Vocab;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SpokenFormGeneratorNatives {
    private static final String SAVED = "SFGS";
    private static final String SELECTION = "selection";

    private SpokenFormGeneratorNatives() {
    }

    /** The generator's settings, mappings and written form. */
    public static final class State {
        SfgTokenizerNatives.State tokenizer = new SfgTokenizerNatives.State();
        /** The GrammarSet's state, null for none. */
        Object grammars;
        VocabState vocab;
        String numberGrammar;
        String symbolGrammar;
        String spellingGrammar;
        String through;
        boolean ignoreWeights;
        final Map<String, List<String>> mappings = new LinkedHashMap<>();
        String writtenForm;

        List<String> tokens() {
            return tokenizer.process(writtenForm == null ? "" : writtenForm);
        }

        /** The spoken alternatives of token i, each as its words. */
        List<List<String>> alternatives(List<String> tokens, int i) {
            String t = tokens.get(i);
            if (through != null && t.equals("-") && i > 0 && i + 1 < tokens.size() && isNumber(tokens.get(i - 1))
                    && isNumber(tokens.get(i + 1)))
                return List.of(words(through));
            List<List<String>> alts = new ArrayList<>();
            if (mappings.containsKey(t)) {
                for (String s : mappings.get(t))
                    alts.add(words(s));
                return alts;
            }
            List<String> parsed = null;
            if (!tokenizer.isException(t)) {
                boolean symbol = t.codePoints().noneMatch(Character::isLetterOrDigit);
                String grammar = isNumber(t) ? numberGrammar : symbol ? symbolGrammar
                        : (vocab != null && vocab.find(t) < 0) ? spellingGrammar : null;
                parsed = parse(grammar, t);
            }
            alts.add(parsed != null ? parsed : List.of(t));
            return alts;
        }

        private static boolean isNumber(String token) {
            return Character.isDigit(token.charAt(0));
        }

        private static List<String> words(String text) {
            return text.isBlank() ? List.of() : Arrays.asList(text.trim().split("\\s+"));
        }

        /** The words of the tags of the named grammar's parse of the token's characters; null if it does not parse. */
        private List<String> parse(String grammar, String token) {
            if (grammar == null || grammars == null)
                return null;
            Parsing.Config config = new Parsing.Config(grammars);
            config.makeAllRulesTopLevel(false);
            config.makeGrammarTopLevel(grammar, true);
            IRuleParse p = config.parse(token.codePoints().mapToObj(Character::toString).toArray(String[]::new));
            if (p == null)
                return null;
            List<String> spoken = new ArrayList<>();
            tags(p, spoken);
            return spoken;
        }

        private static void tags(IRule r, List<String> spoken) {
            if (r instanceof IRuleTag)
                spoken.addAll(words(((IRuleTag) r).getTag()));
            else if (r instanceof IRuleParse)
                tags(((IRuleParse) r).getRule(), spoken);
            else if (r instanceof IRuleSequence)
                for (IRule i : ((IRuleSequence) r).getRules())
                    tags(i, spoken);
        }

        String spokenForm() {
            List<String> tokens = tokens();
            List<String> spoken = new ArrayList<>();
            for (int i = 0; i < tokens.size(); i++)
                spoken.addAll(alternatives(tokens, i).get(0));
            return String.join(" ", spoken);
        }

        IRule spokenFormRule() {
            List<String> tokens = tokens();
            IRule[] rules = new IRule[tokens.size()];
            for (int i = 0; i < rules.length; i++)
                rules[i] = rule(alternatives(tokens, i));
            return new RuleSequence(rules);
        }

        /** The rule of the alternatives: the one alternative or RuleAlternatives; each a RuleToken or a RuleSequence. */
        static IRule rule(List<List<String>> alternatives) {
            IRule[] alts = new IRule[alternatives.size()];
            for (int a = 0; a < alts.length; a++) {
                List<String> words = alternatives.get(a);
                IRule[] tokens = new IRule[words.size()];
                for (int w = 0; w < tokens.length; w++)
                    tokens[w] = new RuleToken(words.get(w));
                alts[a] = (tokens.length == 1) ? tokens[0] : new RuleSequence(tokens);
            }
            return (alts.length == 1) ? alts[0] : new RuleAlternatives(alts);
        }

        void save(DataOutputStream out) throws IOException {
            out.write(SAVED.getBytes(StandardCharsets.US_ASCII));
            tokenizer.save(out);
            GrammarSet set = (grammars == null) ? null : Handles.wrap(GrammarSet.class, grammars);
            String[] names = (set == null) ? new String[0] : set.listGrammars();
            out.writeInt(names.length);
            ObjectOutputStream o = Handles.wrap(ObjectOutputStream.class, out);
            for (String n : names) {
                out.writeBoolean(set.isTopLevel(n));
                // every grammar state is saved in the JSGF grammar's form
                Handles.wrap(RuleGrammarJsgf.class, Handles.get(set.getGrammar(n))).saveObject(o);
            }
            for (String s : new String[] { numberGrammar, symbolGrammar, spellingGrammar, through }) {
                out.writeBoolean(s != null);
                if (s != null)
                    out.writeUTF(s);
            }
            out.writeBoolean(ignoreWeights);
            out.writeInt(mappings.size());
            for (Map.Entry<String, List<String>> m : mappings.entrySet()) {
                out.writeUTF(m.getKey());
                out.writeInt(m.getValue().size());
                for (String s : m.getValue())
                    out.writeUTF(s);
            }
            out.flush();
        }

        static State load(DataInputStream in) throws Exception {
            byte[] magic = new byte[SAVED.length()];
            in.readFully(magic);
            if (!SAVED.equals(new String(magic, StandardCharsets.US_ASCII)))
                throw new IOException("not a saved SpokenFormGenerator");
            State s = new State();
            s.tokenizer = SfgTokenizerNatives.State.load(in);
            GrammarSet set = new GrammarSet();
            ObjectInputStream i = Handles.wrap(ObjectInputStream.class, in);
            for (int n = in.readInt(); n > 0; n--) {
                boolean topLevel = in.readBoolean();
                set.putGrammar(RuleGrammarJsgf.loadJsgf(i, false, set), topLevel);
            }
            s.grammars = Handles.get(set);
            String[] strings = new String[4];
            for (int k = 0; k < strings.length; k++)
                strings[k] = in.readBoolean() ? in.readUTF() : null;
            s.numberGrammar = strings[0];
            s.symbolGrammar = strings[1];
            s.spellingGrammar = strings[2];
            s.through = strings[3];
            s.ignoreWeights = in.readBoolean();
            for (int n = in.readInt(); n > 0; n--) {
                List<String> spoken = s.mappings.computeIfAbsent(in.readUTF(), k -> new ArrayList<>());
                for (int k = in.readInt(); k > 0; k--)
                    spoken.add(in.readUTF());
            }
            return s;
        }
    }

    static long SpokenFormGenerator_(ObjectInputStream in) throws Exception {
        return Handles.add(State.load(Handles.get(in)));
    }

    static long SpokenFormGenerator_(Vocab vocab, GrammarSet set) {
        State s = new State();
        s.vocab = Handles.get(vocab);
        s.grammars = Handles.get(set);
        return Handles.add(s);
    }

    /** A spoken form is added once per written form, after the ones it has. */
    static void addMapping(SpokenFormGenerator self, String writtenForm, String spokenForm) {
        List<String> spoken = Handles.<State>get(self).mappings.computeIfAbsent(writtenForm, k -> new ArrayList<>());
        if (!spoken.contains(spokenForm.trim()))
            spoken.add(spokenForm.trim());
    }

    static String generateSpokenForm(SpokenFormGenerator self) {
        return Handles.<State>get(self).spokenForm();
    }

    static IRule generateSpokenFormRule(SpokenFormGenerator self) {
        return Handles.<State>get(self).spokenFormRule();
    }

    static GrammarSet getGrammarSet(SpokenFormGenerator self) {
        return Handles.wrap(GrammarSet.class, Handles.<State>get(self).grammars);
    }

    static boolean getIgnoreGrammarWeights(SpokenFormGenerator self) {
        return Handles.<State>get(self).ignoreWeights;
    }

    /** The rule of the written form's spoken alternatives, null without a mapping. */
    static IRule getMapping(SpokenFormGenerator self, String writtenForm) {
        List<String> spoken = Handles.<State>get(self).mappings.get(writtenForm);
        if (spoken == null)
            return null;
        List<List<String>> alternatives = new ArrayList<>();
        for (String s : spoken)
            alternatives.add(State.words(s));
        return State.rule(alternatives);
    }

    static String getNumberGrammarName(SpokenFormGenerator self) {
        return Handles.<State>get(self).numberGrammar;
    }

    static String getSpellingGrammarName(SpokenFormGenerator self) {
        return Handles.<State>get(self).spellingGrammar;
    }

    static String getSymbolGrammarName(SpokenFormGenerator self) {
        return Handles.<State>get(self).symbolGrammar;
    }

    static String getThroughToken(SpokenFormGenerator self) {
        return Handles.<State>get(self).through;
    }

    static SfgTokenSequence getTokenSequence(SpokenFormGenerator self) {
        return Handles.wrap(SfgTokenSequence.class, new Tokens(Handles.<State>get(self).tokens()));
    }

    /** The generator's own tokenizer: changes to it are the generator's. */
    static SfgTokenizer getTokenizer(SpokenFormGenerator self) {
        return Handles.wrap(SfgTokenizer.class, Handles.<State>get(self).tokenizer);
    }

    static Vocab getVocab(SpokenFormGenerator self) {
        return Handles.wrap(Vocab.class, Handles.<State>get(self).vocab);
    }

    static String getWrittenForm(SpokenFormGenerator self) {
        return Handles.<State>get(self).writtenForm;
    }

    static boolean hasMapping(SpokenFormGenerator self, String writtenForm) {
        return Handles.<State>get(self).mappings.containsKey(writtenForm);
    }

    /** Start (which 1) or end (which 2) of the parse's first selection tag, -1 if none. */
    private static int selection(IRule r, int which) {
        if (r instanceof IRuleTag) {
            String tag = ((IRuleTag) r).getTag().trim();
            if (tag.matches(SELECTION + " -?\\d+ -?\\d+"))
                return Integer.parseInt(tag.split(" ")[which]);
            return selection(((IRuleTag) r).getRule(), which);
        }
        if (r instanceof IRuleParse)
            return selection(((IRuleParse) r).getRule(), which);
        if (r instanceof IRuleSequence)
            for (IRule i : ((IRuleSequence) r).getRules()) {
                int p = selection(i, which);
                if (p >= 0)
                    return p;
            }
        return -1;
    }

    static int getSelectionStartPos(IRuleParse ruleParse) {
        return selection(ruleParse, 1);
    }

    static int getSelectionEndPos(IRuleParse ruleParse) {
        return selection(ruleParse, 2);
    }

    static void updateSelectionRule(SpokenFormGenerator self, IRuleGrammar grammar, String ruleName, int offset,
            boolean selectionRule) {
        State s = Handles.get(self);
        String text = (s.writtenForm == null) ? "" : s.writtenForm;
        List<String> tokens = s.tokens();
        int n = tokens.size();
        IRule[] spoken = new IRule[n];
        int[] starts = new int[n];
        for (int i = 0, p = 0; i < n; p = starts[i] + tokens.get(i).length(), i++) {
            spoken[i] = State.rule(s.alternatives(tokens, i));
            starts[i] = text.indexOf(tokens.get(i), p);
        }
        List<IRule> runs = new ArrayList<>();
        for (int i = 0; i < n; i++)
            for (int j = i; j < (selectionRule ? n : i + 1); j++) {
                IRule run = (i == j) ? spoken[i] : new RuleSequence(Arrays.copyOfRange(spoken, i, j + 1));
                int end = starts[j] + tokens.get(j).length();
                runs.add(new RuleTag(run, SELECTION + " " + (offset + starts[i]) + " " + (offset + end)));
            }
        IRule rule = runs.isEmpty() ? new RuleName("VOID")
                : (runs.size() == 1) ? runs.get(0) : new RuleAlternatives(runs.toArray(new IRule[0]));
        IRuleGrammarJsgf g = Handles.wrap(IRuleGrammarJsgf.class, Handles.get(grammar));
        g.setRule(ruleName, rule, g.getRule(ruleName) == null || g.isRulePublic(ruleName));
    }

    static void saveObject(SpokenFormGenerator self, ObjectOutputStream out) throws IOException {
        Handles.<State>get(self).save(Handles.get(out));
    }

    static void setIgnoreGrammarWeights(SpokenFormGenerator self, boolean ignoreGrammarWeights) {
        Handles.<State>get(self).ignoreWeights = ignoreGrammarWeights;
    }

    static void setNumberGrammarName(SpokenFormGenerator self, String number) {
        Handles.<State>get(self).numberGrammar = number;
    }

    static void setSpellingGrammarName(SpokenFormGenerator self, String spelling) {
        Handles.<State>get(self).spellingGrammar = spelling;
    }

    static void setSymbolGrammarName(SpokenFormGenerator self, String spelling) {
        Handles.<State>get(self).symbolGrammar = spelling;
    }

    static void setThroughToken(SpokenFormGenerator self, String throughToken) {
        Handles.<State>get(self).through = throughToken;
    }

    static void setTokenizer(SpokenFormGenerator self, SfgTokenizer tokenizer) {
        Handles.<State>get(self).tokenizer = Handles.get(tokenizer);
    }

    static void setVocab(SpokenFormGenerator self, Vocab vocab) {
        Handles.<State>get(self).vocab = Handles.get(vocab);
    }

    static void setWrittenForm(SpokenFormGenerator self, String writtenForm) {
        Handles.<State>get(self).writtenForm = writtenForm;
    }
}
