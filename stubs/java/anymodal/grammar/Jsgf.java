/*
 * Stand-in engine (not product code): the JSGF body parser. It reads tokens from the product's
 * JsgfReader with one token of lookahead, so the reader's position is that of the token in error.
 */
package anymodal.grammar;

import com.jalmevan.xcalibur.base.StringReader;
import com.jalmevan.xcalibur.grammar.JsgfReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.speech.recognition.GrammarException;

final class Jsgf {
    private final JsgfReader in_;
    private String t_;

    private Jsgf(JsgfReader in) {
        in_ = in;
    }

    /** Imports and rule definitions up to the end of the text, into g. */
    static void parseBody(Grammar g, JsgfReader in) throws IOException, GrammarException {
        Jsgf p = new Jsgf(in);
        for (p.next(); p.t_ != null; p.next()) {
            String doc = in.getLastDocComment();
            if (p.t_.equals("import")) {
                p.next();
                Rules.Name name = p.name();
                p.next();
                p.expect(";");
                g.imports.add(name);
                if (doc != null)
                    g.importDocs.put(name.full(), doc);
                continue;
            }
            boolean isPublic = p.t_.equals("public");
            if (isPublic)
                p.next();
            Rules.Name name = p.name();
            if (name.grammar != null)
                throw new GrammarException("a rule is defined by its simple name, not <" + name.full() + ">");
            if (g.rules.containsKey(name.rule))
                throw new GrammarException("rule <" + name.rule + "> is defined twice");
            p.next();
            p.expect("=");
            p.next();
            Object rule = p.alternatives();
            p.expect(";");
            g.setRule(name.rule, rule, isPublic);
            g.rules.get(name.rule).doc = doc;
        }
    }

    /** The rule of a JSGF expansion. */
    static Object parseRule(String text) throws IOException, GrammarException {
        Jsgf p = new Jsgf(new JsgfReader(new StringReader(text), 1));
        p.next();
        Object rule = p.alternatives();
        if (p.t_ != null)
            throw new GrammarException("unexpected " + p.describe() + " in rule expansion");
        return rule;
    }

    private void next() throws IOException, GrammarException {
        t_ = in_.nextToken();
    }

    private void expect(String token) throws GrammarException {
        if (!token.equals(t_))
            throw new GrammarException("'" + token + "' expected, found " + describe());
    }

    private String describe() {
        return (t_ == null) ? "end of text" : "'" + t_ + "'";
    }

    private Rules.Name name() throws GrammarException {
        if (t_ == null || !t_.startsWith("<"))
            throw new GrammarException("rule name expected, found " + describe());
        Rules.Name name = Rules.Name.parse(t_);
        if (name.rule.isEmpty())
            throw new GrammarException("empty rule name");
        return name;
    }

    private Object alternatives() throws IOException, GrammarException {
        List<Object> rules = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        while (true) {
            boolean weighted = t_ != null && t_.startsWith("/");
            if (!rules.isEmpty() && weighted != !weights.isEmpty())
                throw new GrammarException("either all alternatives have weights or none, at " + describe());
            if (weighted) {
                try {
                    weights.add(Float.parseFloat(t_.substring(1, t_.length() - 1).trim()));
                } catch (NumberFormatException e) {
                    throw new GrammarException("bad weight " + describe());
                }
                next();
            }
            rules.add(sequence());
            if (!"|".equals(t_))
                break;
            next();
        }
        if (rules.size() == 1)
            return rules.get(0);
        float[] w = weights.isEmpty() ? null : new float[weights.size()];
        for (int i = 0; w != null && i < w.length; i++)
            w[i] = weights.get(i);
        try {
            return new Rules.Alt(rules.toArray(), w);
        } catch (IllegalArgumentException e) {
            throw new GrammarException(e.getMessage());
        }
    }

    private Object sequence() throws IOException, GrammarException {
        List<Object> items = new ArrayList<>();
        while (t_ != null && !";|)]".contains(t_))
            items.add(unit());
        if (items.isEmpty())
            throw new GrammarException("rule expansion expected, found " + describe());
        return (items.size() == 1) ? items.get(0) : new Rules.Seq(items.toArray());
    }

    private Object unit() throws IOException, GrammarException {
        Object r = primary();
        for (next(); t_ != null; next()) {
            if (t_.equals("*"))
                r = new Rules.Count(r, Rules.ZERO_OR_MORE);
            else if (t_.equals("+"))
                r = new Rules.Count(r, Rules.ONCE_OR_MORE);
            else if (t_.startsWith("{"))
                r = new Rules.Tag(r, Rules.unescape(t_));
            else
                break;
        }
        return r;
    }

    private Object primary() throws IOException, GrammarException {
        if (t_.equals("(") || t_.equals("[")) {
            String close = t_.equals("(") ? ")" : "]";
            next();
            Object r = alternatives();
            expect(close);
            return close.equals(")") ? r : new Rules.Count(r, Rules.OPTIONAL);
        }
        if (t_.startsWith("<"))
            return name();
        if (t_.startsWith("\""))
            return new Rules.Token(Rules.unescape(t_));
        if (t_.length() == 1 && ";=|()[]*+".contains(t_) || t_.startsWith("{") || t_.startsWith("/"))
            throw new GrammarException("unexpected " + describe() + " in rule expansion");
        return new Rules.Token(t_);
    }
}
