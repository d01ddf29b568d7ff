/*
 * Stand-in engine (not product code): WfnMapping, a written-form rule.
 * The spoken form is a list of tokens (split at white space). text is the spoken form in its
 * context: the words of text before the first whole-word occurrence of the spoken form are the
 * left context, those after it the right context (both empty when text does not hold the spoken
 * form). apply rewrites, left to right, each occurrence of the spoken form's tokens in the
 * sequence that has the left context's tokens just before it and the right context's just after
 * it (the contexts stay as they are) into one token: the written form, capitalised by the
 * capitalization hint (0 as written, 1 first letter upper case, 2 all upper case) in the mapper's
 * locale (Locale.ROOT for a null mapper), followed by postFix. The spacing hint says how that
 * token is spaced, in the tokens: bit 1 (no space before) joins it onto the token before it, bit 2
 * (no space after) joins the token after it onto it.
 */
package anymodal.tools;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.tools.WfnMapping;
import com.jalmevan.xcalibur.tools.WrittenFormMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class WfnMappingNatives {
    /** The state of a WfnMapping. */
    static final class Rule {
        final String text;
        final String name;
        final String spoken;
        final String written;
        final int capitalization;
        final int spacing;
        final String postFix;
        final List<String> spokenTokens;
        final List<String> left;
        final List<String> right;

        Rule(String text, String name, String spoken, String written, int capitalization, int spacing, String postFix) {
            this.text = text;
            this.name = name;
            this.spoken = spoken;
            this.written = written;
            this.capitalization = capitalization;
            this.spacing = spacing;
            this.postFix = (postFix == null) ? "" : postFix;
            spokenTokens = words(spoken);
            List<String> all = words(text);
            int at = spokenTokens.isEmpty() ? -1 : Collections.indexOfSubList(all, spokenTokens);
            left = (at < 0) ? List.of() : all.subList(0, at);
            right = (at < 0) ? List.of() : all.subList(at + spokenTokens.size(), all.size());
        }
    }

    private WfnMappingNatives() {
    }

    private static List<String> words(String s) {
        return (s == null || s.isBlank()) ? List.of() : Arrays.asList(s.trim().split("\\s+"));
    }

    static long WfnMapping_(String text, String ruleName, String spokenForm, String writtenForm, int capitalizationHint,
            int spacingHint, String postFix) {
        return Handles.add(new Rule(text, ruleName, spokenForm, writtenForm, capitalizationHint, spacingHint, postFix));
    }

    static void apply(WfnMapping self, PartialResultTokenSequence tokenSeq, WrittenFormMapper writtenFormMapper) {
        Rule r = Handles.get(self);
        Locale locale = (writtenFormMapper == null) ? Locale.ROOT : Handles.get(writtenFormMapper);
        List<String> in = Handles.<Tokens>get(tokenSeq).tokens;
        List<String> out = new ArrayList<>();
        int n = r.spokenTokens.size();
        boolean joinNext = false;
        for (int i = 0; i < in.size(); ) {
            String token;
            boolean joinThis = joinNext;
            if (n > 0 && matches(r, in, i)) {
                token = capitalize(r.written, r.capitalization, locale) + r.postFix;
                joinThis |= (r.spacing & 1) != 0;
                joinNext = (r.spacing & 2) != 0;
                i += n;
            } else {
                token = in.get(i++);
                joinNext = false;
            }
            if (joinThis && !out.isEmpty())
                out.set(out.size() - 1, out.get(out.size() - 1) + token);
            else
                out.add(token);
        }
        in.clear();
        in.addAll(out);
    }

    private static boolean matches(Rule r, List<String> in, int i) {
        int n = r.spokenTokens.size();
        int from = i - r.left.size();
        int to = i + n + r.right.size();
        return from >= 0 && to <= in.size() && in.subList(from, i).equals(r.left) && in.subList(i, i + n).equals(r.spokenTokens)
                && in.subList(i + n, to).equals(r.right);
    }

    private static String capitalize(String s, int hint, Locale locale) {
        if (hint == 1 && !s.isEmpty())
            return s.substring(0, 1).toUpperCase(locale) + s.substring(1);
        return (hint == 2) ? s.toUpperCase(locale) : s;
    }

    static int getCapitalizationHint(WfnMapping self) {
        return Handles.<Rule>get(self).capitalization;
    }

    static String getLeftContext(WfnMapping self) {
        return String.join(" ", Handles.<Rule>get(self).left);
    }

    static String getRightContext(WfnMapping self) {
        return String.join(" ", Handles.<Rule>get(self).right);
    }

    static String getName(WfnMapping self) {
        return Handles.<Rule>get(self).name;
    }

    static int getSpacingHint(WfnMapping self) {
        return Handles.<Rule>get(self).spacing;
    }

    static String getSpokenForm(WfnMapping self) {
        return Handles.<Rule>get(self).spoken;
    }

    static String getWrittenForm(WfnMapping self) {
        return Handles.<Rule>get(self).written;
    }

    static String toString(WfnMapping self) {
        Rule r = Handles.get(self);
        return r.name + ": \"" + r.text + "\" " + r.spoken + " -> " + r.written + " (capitalization " + r.capitalization
                + ", spacing " + r.spacing + ", postFix \"" + r.postFix + "\")";
    }
}
