/*
 * Stand-in engine (not product code): the rule objects of the grammar model, their wrappers and
 * their JSGF text.
 */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.grammar.RuleAlternatives;
import com.jalmevan.xcalibur.grammar.RuleCount;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.jalmevan.xcalibur.grammar.RuleParse;
import com.jalmevan.xcalibur.grammar.RuleSequence;
import com.jalmevan.xcalibur.grammar.RuleTag;
import com.jalmevan.xcalibur.grammar.RuleToken;
import com.talmezo.grammar.IRule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Rules {
    static final int OPTIONAL = 2;
    static final int ONCE_OR_MORE = 3;
    static final int ZERO_OR_MORE = 4;

    private Rules() {
    }

    static final class Token {
        final String text;

        Token(String text) {
            this.text = text;
        }
    }

    static final class Name {
        final String pkg;
        final String grammar;
        final String rule;

        Name(String pkg, String grammar, String rule) {
            this.pkg = pkg;
            this.grammar = grammar;
            this.rule = rule;
        }

        /** "rule", "grammar.rule" or "package.grammar.rule", with or without angle brackets. */
        static Name parse(String name) {
            String n = name.trim();
            if (n.startsWith("<") && n.endsWith(">"))
                n = n.substring(1, n.length() - 1).trim();
            int r = n.lastIndexOf('.');
            if (r < 0)
                return new Name(null, null, n);
            int g = n.lastIndexOf('.', r - 1);
            return new Name(g < 0 ? null : n.substring(0, g), n.substring(g + 1, r), n.substring(r + 1));
        }

        /** The full grammar name, null for a local name. */
        String grammarName() {
            return (grammar == null) ? null : (pkg == null) ? grammar : pkg + "." + grammar;
        }

        String full() {
            return (grammar == null) ? rule : grammarName() + "." + rule;
        }
    }

    static final class Tag {
        final Object rule;
        final String tag;

        Tag(Object rule, String tag) {
            this.rule = rule;
            this.tag = tag;
        }
    }

    static final class Seq {
        Object[] rules;

        Seq(Object[] rules) {
            this.rules = rules;
        }
    }

    static final class Alt {
        Object[] rules;
        final float[] weights;

        Alt(Object[] rules, float[] weights) {
            if (weights != null && weights.length != rules.length)
                throw new IllegalArgumentException(weights.length + " weights for " + rules.length + " alternatives");
            for (int i = 0; weights != null && i < weights.length; i++)
                if (weights[i] < 0 || Float.isNaN(weights[i]))
                    throw new IllegalArgumentException("negative weight " + weights[i]);
            this.rules = rules;
            this.weights = weights;
        }
    }

    static final class Count {
        final Object rule;
        final int count;

        Count(Object rule, int count) {
            if (count < OPTIONAL || count > ZERO_OR_MORE)
                throw new IllegalArgumentException("illegal count " + count);
            this.rule = rule;
            this.count = count;
        }
    }

    static final class Parse {
        final Name name;
        final Object rule;

        Parse(Name name, Object rule) {
            this.name = name;
            this.rule = rule;
        }
    }

    /** The wrapper of a rule state, of the product class for its kind. */
    static IRule wrap(Object r) {
        Class<? extends IRule> type = (r instanceof Token) ? RuleToken.class : (r instanceof Name) ? RuleName.class
                : (r instanceof Tag) ? RuleTag.class : (r instanceof Seq) ? RuleSequence.class
                : (r instanceof Alt) ? RuleAlternatives.class : (r instanceof Count) ? RuleCount.class : RuleParse.class;
        return Handles.wrap(type, r);
    }

    static IRule[] wrap(Object[] rules) {
        IRule[] wrappers = new IRule[rules.length];
        for (int i = 0; i < rules.length; i++)
            wrappers[i] = wrap(rules[i]);
        return wrappers;
    }

    static Object[] states(IRule[] rules) {
        Object[] states = new Object[rules.length];
        for (int i = 0; i < rules.length; i++)
            states[i] = Handles.get(rules[i]);
        return states;
    }

    /** Calls visit on r and each rule inside it. */
    static void walk(Object r, Consumer<Object> visit) {
        visit.accept(r);
        Object[] inner = (r instanceof Seq) ? ((Seq) r).rules : (r instanceof Alt) ? ((Alt) r).rules
                : (r instanceof Tag) ? new Object[] { ((Tag) r).rule } : (r instanceof Count) ? new Object[] { ((Count) r).rule }
                : (r instanceof Parse) ? new Object[] { ((Parse) r).rule } : new Object[0];
        for (Object i : inner)
            walk(i, visit);
    }

    /** The rule's JSGF expansion. */
    static String jsgf(Object r) {
        if (r instanceof Token)
            return quote(((Token) r).text);
        if (r instanceof Name)
            return "<" + ((Name) r).full() + ">";
        if (r instanceof Tag)
            return unit(((Tag) r).rule) + " {" + ((Tag) r).tag.replace("\\", "\\\\").replace("}", "\\}") + "}";
        if (r instanceof Count) {
            Count c = (Count) r;
            return (c.count == OPTIONAL) ? "[" + jsgf(c.rule) + "]" : unit(c.rule) + (c.count == ONCE_OR_MORE ? "+" : "*");
        }
        if (r instanceof Seq) {
            if (((Seq) r).rules.length == 0)
                return "<NULL>";
            List<String> items = new ArrayList<>();
            for (Object i : ((Seq) r).rules)
                items.add(i instanceof Alt ? "(" + jsgf(i) + ")" : jsgf(i));
            return String.join(" ", items);
        }
        if (r instanceof Alt) {
            Alt a = (Alt) r;
            List<String> items = new ArrayList<>();
            for (int i = 0; i < a.rules.length; i++)
                items.add((a.weights == null ? "" : "/" + a.weights[i] + "/ ") + jsgf(a.rules[i]));
            return String.join(" | ", items);
        }
        Parse p = (Parse) r;
        return "(<" + p.name.full() + "> = " + jsgf(p.rule) + ")";
    }

    /** The expansion as an operand of a postfix operator or tag. */
    private static String unit(Object r) {
        return (r instanceof Seq || r instanceof Alt) ? "(" + jsgf(r) + ")" : jsgf(r);
    }

    private static String quote(String text) {
        for (char c : text.toCharArray())
            if (Character.isWhitespace(c) || ";=|()[]*+<>{}\"/\\".indexOf(c) >= 0)
                return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return text.isEmpty() ? "\"\"" : text;
    }

    /** The text between the first and last character of a token, with backslash escapes resolved. */
    static String unescape(String token) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < token.length() - 1; i++) {
            char c = token.charAt(i);
            b.append((c == '\\' && i + 1 < token.length() - 1) ? token.charAt(++i) : c);
        }
        return b.toString();
    }
}
