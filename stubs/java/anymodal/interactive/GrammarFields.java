/*
 * Stand-in engine (not product code): the grammar fields of the stand-in recognizer
 * (IAsyncRecognizer.addGrammar). A field's JSGF text is loaded by the stand-in grammar machinery
 * (RuleGrammarJsgf.loadJsgf) and its rules copied into a small tree; an utterance is matched
 * against the public rules, whole and token by token (case-insensitive), by backtracking. A match
 * gives the tags on its path, in the order their items matched; a tag is a list of assignments
 * "this.x = 'v'; this.y = 2" ("this." optional), each giving x its text without quotes, later
 * assignments winning. Tags that assign nothing are ignored. Rules of other grammars are not
 * served (a field is one grammar): <NULL> and <VOID> are.
 */
package anymodal.interactive;

import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleCount;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.IRuleToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GrammarFields {
    private static final int OPTIONAL = 2, ONCE_OR_MORE = 3;
    private static final int MAX_DEPTH = 256;
    private static final Pattern ASSIGNMENT = Pattern.compile("(?s)(?:this\\.)?([A-Za-z_$][\\w$.]*)\\s*=\\s*(.*)");

    private GrammarFields() {
    }

    /** A grammar field: its rules by simple name and the names of its public rules, in order. */
    static final class Field {
        final String name;
        final Map<String, Object> rules = new HashMap<>();
        final List<String> publicRules = new ArrayList<>();
        boolean enabled = true;

        Field(String name) {
            this.name = name;
        }
    }

    private record Tokens(String[] words) {
    }

    private record Ref(String rule) {
    }

    private record Seq(Object[] items) {
    }

    private record Alt(Object[] items) {
    }

    private record Rep(Object item, boolean required, boolean many) {
    }

    private record Tag(Object item, String tag) {
    }

    /** The tags on a path, last first; EMPTY ends the list (and is a match without tags). */
    private record Tags(String tag, Tags prev) {
    }

    private static final Tags EMPTY = new Tags(null, null);

    private interface Next {
        Tags go(int pos, Tags tags);
    }

    /** The field name of the JSGF grammar jsgf; IllegalArgumentException if it is not one. */
    static Field load(String name, String jsgf) {
        RuleGrammarJsgf g;
        try {
            g = RuleGrammarJsgf.loadJsgf(new StringReader(jsgf), false, new GrammarSet());
        } catch (Exception e) {
            throw new IllegalArgumentException("grammar of field " + name + ": " + e.getMessage(), e);
        }
        Field f = new Field(name);
        String grammar = g.getGrammarName();
        for (String rule : g.listRuleNames()) {
            f.rules.put(rule, tree(g.getRule(rule), grammar));
            if (g.isRulePublic(rule))
                f.publicRules.add(rule);
        }
        for (Object r : f.rules.values())
            checkRefs(f, r);
        return f;
    }

    private static Object tree(IRule r, String grammar) {
        if (r instanceof IRuleToken)
            return new Tokens(words(((IRuleToken) r).getText()));
        if (r instanceof IRuleName) {
            IRuleName n = (IRuleName) r;
            String g = n.getGrammarName(), rule = n.getSimpleRuleName();
            if (g != null && !g.isEmpty() && !g.equals(grammar) && !grammar.endsWith("." + g))
                throw new IllegalArgumentException("rule <" + n.getRuleName() + "> of another grammar: a field is one grammar");
            return rule.equals("NULL") ? new Seq(new Object[0]) : rule.equals("VOID") ? new Alt(new Object[0]) : new Ref(rule);
        }
        if (r instanceof IRuleSequence)
            return new Seq(trees(((IRuleSequence) r).getRules(), grammar));
        if (r instanceof IRuleAlternatives)
            return new Alt(trees(((IRuleAlternatives) r).getRules(), grammar));
        if (r instanceof IRuleCount) {
            int count = ((IRuleCount) r).getCount();
            return new Rep(tree(((IRuleCount) r).getRule(), grammar), count == ONCE_OR_MORE, count != OPTIONAL);
        }
        if (r instanceof IRuleTag)
            return new Tag(tree(((IRuleTag) r).getRule(), grammar), ((IRuleTag) r).getTag());
        if (r instanceof IRuleParse)
            return tree(((IRuleParse) r).getRule(), grammar);
        throw new IllegalArgumentException("unknown rule " + r);
    }

    private static Object[] trees(IRule[] rules, String grammar) {
        Object[] t = new Object[rules.length];
        for (int i = 0; i < rules.length; i++)
            t[i] = tree(rules[i], grammar);
        return t;
    }

    private static void checkRefs(Field f, Object r) {
        if (r instanceof Ref && !f.rules.containsKey(((Ref) r).rule()))
            throw new IllegalArgumentException("grammar of field " + f.name + ": no rule <" + ((Ref) r).rule() + ">");
        Object[] inner = (r instanceof Seq) ? ((Seq) r).items() : (r instanceof Alt) ? ((Alt) r).items()
                : (r instanceof Rep) ? new Object[] {((Rep) r).item()} : (r instanceof Tag) ? new Object[] {((Tag) r).item()} : new Object[0];
        for (Object i : inner)
            checkRefs(f, i);
    }

    /** The lower-case whitespace-separated words of text. */
    static String[] words(String text) {
        String t = text.strip().toLowerCase(Locale.ROOT);
        return t.isEmpty() ? new String[0] : t.split("\\s+");
    }

    /** The tag values of the first public rule of f that matches all of words, null if none does. */
    static Map<String, String> match(Field f, String[] words) {
        for (String rule : f.publicRules) {
            Tags t = match(f, f.rules.get(rule), words, 0, EMPTY, 0, (p, tags) -> (p == words.length) ? tags : null);
            if (t != null)
                return values(t);
        }
        return null;
    }

    /** Matches r from pos, then next; the tags of the first whole match, null if none. */
    private static Tags match(Field f, Object r, String[] w, int pos, Tags tags, int depth, Next next) {
        if (r instanceof Tokens) {
            String[] t = ((Tokens) r).words();
            for (int i = 0; i < t.length; i++)
                if (pos + i >= w.length || !t[i].equals(w[pos + i]))
                    return null;
            return next.go(pos + t.length, tags);
        }
        if (r instanceof Seq)
            return sequence(f, ((Seq) r).items(), 0, w, pos, tags, depth, next);
        if (r instanceof Alt) {
            for (Object a : ((Alt) r).items()) {
                Tags m = match(f, a, w, pos, tags, depth, next);
                if (m != null)
                    return m;
            }
            return null;
        }
        if (r instanceof Rep)
            return repeat(f, (Rep) r, 0, w, pos, tags, depth, next);
        if (r instanceof Tag)
            return match(f, ((Tag) r).item(), w, pos, tags, depth, (p, t) -> next.go(p, new Tags(((Tag) r).tag(), t)));
        // a rule reference; the depth bound stops left recursion
        return (depth >= MAX_DEPTH) ? null : match(f, f.rules.get(((Ref) r).rule()), w, pos, tags, depth + 1, next);
    }

    private static Tags sequence(Field f, Object[] items, int i, String[] w, int pos, Tags tags, int depth, Next next) {
        if (i == items.length)
            return next.go(pos, tags);
        return match(f, items[i], w, pos, tags, depth, (p, t) -> sequence(f, items, i + 1, w, p, t, depth, next));
    }

    /** Greedy: one more repetition first, then stopping; a repetition that matches nothing ends the loop. */
    private static Tags repeat(Field f, Rep r, int count, String[] w, int pos, Tags tags, int depth, Next next) {
        if (count == 0 || r.many()) {
            Tags m = match(f, r.item(), w, pos, tags, depth,
                    (p, t) -> (p == pos) ? next.go(p, t) : repeat(f, r, count + 1, w, p, t, depth, next));
            if (m != null)
                return m;
        }
        return (count == 0 && r.required()) ? null : next.go(pos, tags);
    }

    /** The assignments of the tags, in path order, later ones winning. */
    private static Map<String, String> values(Tags last) {
        List<String> order = new ArrayList<>();
        for (Tags t = last; t != EMPTY; t = t.prev())
            order.add(0, t.tag());
        Map<String, String> values = new LinkedHashMap<>();
        for (String tag : order)
            for (String a : statements(tag)) {
                Matcher m = ASSIGNMENT.matcher(a);
                if (m.matches())
                    values.put(m.group(1), unquote(m.group(2).strip()));
            }
        return values;
    }

    /** The statements of a tag: its text split at semicolons outside quotes. */
    private static List<String> statements(String tag) {
        List<String> s = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (quote != 0 && c == '\\' && i + 1 < tag.length()) {
                b.append(c).append(tag.charAt(++i));
                continue;
            }
            if (quote == 0 && c == ';') {
                s.add(b.toString().strip());
                b.setLength(0);
                continue;
            }
            if (c == '\'' || c == '"')
                quote = (quote == 0) ? c : (quote == c) ? 0 : quote;
            b.append(c);
        }
        s.add(b.toString().strip());
        s.removeIf(String::isEmpty);
        return s;
    }

    private static String unquote(String v) {
        if (v.length() >= 2 && (v.charAt(0) == '\'' || v.charAt(0) == '"') && v.charAt(v.length() - 1) == v.charAt(0)) {
            StringBuilder b = new StringBuilder();
            for (int i = 1; i < v.length() - 1; i++)
                b.append((v.charAt(i) == '\\' && i + 1 < v.length() - 1) ? v.charAt(++i) : v.charAt(i));
            return b.toString();
        }
        return v;
    }
}
