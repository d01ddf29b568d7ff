/* Stand-in engine (not product code): IRecognizerContextGrammar, over a RecognizerFactoryNatives.Context state. */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.recognition.RecognizerFactoryNatives.Context;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.jalmevan.xcalibur.grammar.RuleSequence;
import com.jalmevan.xcalibur.grammar.RuleToken;
import com.talmezo.grammar.GrammarSetFactory;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.RuleGrammarJsgfFactory;
import com.talmezo.recognition.IRecognizerContextGrammar;

import java.util.Arrays;

public final class IRecognizerContextGrammarNatives {
    private IRecognizerContextGrammarNatives() {
    }

    static IGrammarSet getGrammarSet(IRecognizerContextGrammar self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return Handles.wrap(GrammarSet.class, Handles.get(c.grammars));
        }
    }

    static void setGrammarSet(IRecognizerContextGrammar self, IGrammarSet grammars) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            c.grammars = Handles.wrap(GrammarSet.class, Handles.get(grammars));
            c.alignment = null;
        }
    }

    /** A grammar set of one grammar name whose public, enabled rule name is the transcript. */
    static void createAlignmentGrammar(IRecognizerContextGrammar self, String name, String transcript) {
        String[] words = transcript.trim().isEmpty() ? new String[0] : transcript.trim().split("\\s+");
        IRule[] tokens = new IRule[words.length];
        for (int i = 0; i < words.length; i++)
            tokens[i] = new RuleToken(words[i]);
        IGrammarSet set = GrammarSetFactory.construct();
        IRuleGrammarJsgf g = RuleGrammarJsgfFactory.construct(name, set);
        g.setRule(name, new RuleSequence(tokens), true);
        g.setEnabled(true);
        Context c = Handles.get(self);
        synchronized (c.engine) {
            c.grammars = set;
            c.alignment = words;
        }
    }

    /** Replaces tokens [from, to) by tokens (null: keeps them); with adapt they are adaptation data. */
    static void tokenCorrection(IRecognizerContextGrammar self, boolean adapt, int from, int to, String[] tokens) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            String[] corrected = (tokens != null) ? tokens.clone() : Arrays.copyOfRange(c.tokens, from, to);
            String[] all = new String[c.tokens.length - (to - from) + corrected.length];
            System.arraycopy(c.tokens, 0, all, 0, from);
            System.arraycopy(corrected, 0, all, from, corrected.length);
            System.arraycopy(c.tokens, to, all, from + corrected.length, c.tokens.length - to);
            c.tokens = all;
            if (adapt && c.engine.adapting)
                c.engine.adaptationData.add(corrected);
        }
    }

    static IRuleName getRuleName(IRecognizerContextGrammar self) {
        Context c = Handles.get(self);
        synchronized (c.engine) {
            return (c.ruleName == null) ? null : Handles.wrap(RuleName.class, Handles.get(c.ruleName));
        }
    }
}
