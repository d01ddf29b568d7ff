/*
 * Stand-in engine (not product code): the state of a rule grammar, of a grammar set and of a
 * token vocabulary, with the grammar printers (JSGF, formatted JSGF, SAPI XML) and the saved form
 * (the JSGF text behind a header).
 */
package anymodal.grammar;

import com.jalmevan.xcalibur.base.StringReader;
import com.jalmevan.xcalibur.grammar.JsgfReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Grammar {
    private static final String SAVED = "AMGR";

    static final class Def {
        Object rule;
        boolean isPublic;
        boolean enabled;
        String doc;
    }

    /** Words (or tags) numbered in the order of first use. */
    static final class Vocab {
        final List<String> words = new ArrayList<>();
        final Map<String, Integer> index = new HashMap<>();

        void add(String word) {
            if (index.putIfAbsent(word, words.size()) == null)
                words.add(word);
        }
    }

    static final class Set_ {
        final Map<String, Grammar> grammars = new LinkedHashMap<>();
        final Set<String> topLevel = new LinkedHashSet<>();
        final Vocab tokens;

        Set_(Vocab tokens) {
            this.tokens = tokens;
        }

        void put(Grammar g, boolean top) {
            grammars.put(g.name, g);
            if (top)
                topLevel.add(g.name);
            else
                topLevel.remove(g.name);
        }
    }

    final String name;
    final boolean jsgf;
    final Vocab tokens;
    final Vocab tags = new Vocab();
    final List<Rules.Name> imports = new ArrayList<>();
    final Map<String, String> importDocs = new HashMap<>();
    final Map<String, Def> rules = new LinkedHashMap<>();
    String doc;
    int contentId;

    Grammar(String name, Vocab tokens, boolean jsgf) {
        this.name = name;
        this.tokens = (tokens == null) ? new Vocab() : tokens;
        this.jsgf = jsgf;
    }

    void setRule(String ruleName, Object rule, boolean isPublic) {
        Def d = rules.computeIfAbsent(Rules.Name.parse(ruleName).rule, k -> new Def());
        d.rule = rule;
        d.isPublic = isPublic;
        Rules.walk(rule, r -> {
            if (r instanceof Rules.Token)
                tokens.add(((Rules.Token) r).text);
            else if (r instanceof Rules.Tag)
                tags.add(((Rules.Tag) r).tag);
        });
        contentId++;
    }

    Def def(String ruleName) {
        return (ruleName == null) ? null : rules.get(Rules.Name.parse(ruleName).rule);
    }

    /** The grammar read back from its saved form. */
    static Grammar load(DataInputStream in, Vocab tokens) throws IOException, javax.speech.recognition.GrammarException {
        byte[] magic = new byte[SAVED.length()];
        in.readFully(magic);
        if (!SAVED.equals(new String(magic, StandardCharsets.US_ASCII)))
            throw new IOException("not a saved grammar");
        byte[] text = new byte[in.readInt()];
        in.readFully(text);
        JsgfReader r = new JsgfReader(new StringReader(new String(text, StandardCharsets.UTF_8)), 1);
        r.readHeader();
        Grammar g = new Grammar(r.readGrammarName(), tokens, true);
        g.doc = r.getLastDocComment();
        Jsgf.parseBody(g, r);
        for (int n = in.readInt(); n > 0; n--)
            g.def(in.readUTF()).enabled = true;
        return g;
    }

    void save(DataOutputStream out) throws IOException {
        byte[] text = toJsgf(false).getBytes(StandardCharsets.UTF_8);
        out.writeBytes(SAVED);
        out.writeInt(text.length);
        out.write(text);
        List<String> enabled = new ArrayList<>();
        rules.forEach((n, d) -> {
            if (d.enabled)
                enabled.add(n);
        });
        out.writeInt(enabled.size());
        for (String n : enabled)
            out.writeUTF(n);
        out.flush();
    }

    /** The grammar as JSGF text; formatted puts each alternative of a rule on a line of its own. */
    String toJsgf(boolean formatted) {
        StringBuilder b = new StringBuilder("#JSGF V1.0;\n\n");
        docComment(b, doc, "");
        b.append("grammar ").append(name).append(";\n\n");
        for (Rules.Name i : imports) {
            docComment(b, importDocs.get(i.full()), "");
            b.append("import <").append(i.full()).append(">;\n");
        }
        if (!imports.isEmpty())
            b.append('\n');
        rules.forEach((n, d) -> {
            docComment(b, d.doc, "");
            b.append(d.isPublic ? "public <" : "<").append(n).append("> =");
            if (formatted && d.rule instanceof Rules.Alt) {
                Rules.Alt a = (Rules.Alt) d.rule;
                for (int i = 0; i < a.rules.length; i++)
                    b.append(i == 0 ? "\n      " : "\n    | ").append(a.weights == null ? "" : "/" + a.weights[i] + "/ ")
                            .append(Rules.jsgf(a.rules[i]));
            } else {
                b.append(' ').append(Rules.jsgf(d.rule));
            }
            b.append(";\n");
        });
        return b.toString();
    }

    private static void docComment(StringBuilder b, String doc, String indent) {
        if (doc != null)
            b.append(indent).append("/** ").append(doc).append(" */\n");
    }

    /** The grammar in the SAPI XML grammar format, indented by indent spaces. */
    String toSapi(int indent) {
        String in = " ".repeat(Math.max(indent, 0));
        StringBuilder b = new StringBuilder(in).append("<GRAMMAR NAME=\"").append(xml(name)).append("\">\n");
        rules.forEach((n, d) -> {
            b.append(in).append("  <RULE NAME=\"").append(xml(n)).append("\" TOPLEVEL=\"")
                    .append(d.enabled ? "ACTIVE" : "INACTIVE").append('"').append(d.isPublic ? " EXPORT=\"1\"" : "").append(">\n");
            sapi(b, d.rule, in + "    ", null);
            b.append(in).append("  </RULE>\n");
        });
        return b.append(in).append("</GRAMMAR>\n").toString();
    }

    private static void sapi(StringBuilder b, Object r, String in, String weight) {
        String w = (weight == null) ? "" : " WEIGHT=\"" + weight + "\"";
        if (r instanceof Rules.Token) {
            b.append(in).append("<P").append(w).append('>').append(xml(((Rules.Token) r).text)).append("</P>\n");
        } else if (r instanceof Rules.Name) {
            b.append(in).append("<RULEREF NAME=\"").append(xml(((Rules.Name) r).full())).append("\"").append(w).append("/>\n");
        } else if (r instanceof Rules.Count && ((Rules.Count) r).count == Rules.OPTIONAL) {
            b.append(in).append("<O").append(w).append(">\n");
            sapi(b, ((Rules.Count) r).rule, in + "  ", null);
            b.append(in).append("</O>\n");
        } else if (r instanceof Rules.Alt) {
            Rules.Alt a = (Rules.Alt) r;
            b.append(in).append("<L").append(w).append(">\n");
            for (int i = 0; i < a.rules.length; i++)
                sapi(b, a.rules[i], in + "  ", a.weights == null ? null : String.valueOf(a.weights[i]));
            b.append(in).append("</L>\n");
        } else {
            String attributes = w;
            Object[] inner;
            if (r instanceof Rules.Count) {
                attributes += " MIN=\"" + (((Rules.Count) r).count == Rules.ONCE_OR_MORE ? 1 : 0) + "\" MAX=\"INF\"";
                inner = new Object[] { ((Rules.Count) r).rule };
            } else if (r instanceof Rules.Tag) {
                attributes += " PROPNAME=\"" + xml(((Rules.Tag) r).tag) + "\"";
                inner = new Object[] { ((Rules.Tag) r).rule };
            } else if (r instanceof Rules.Seq) {
                inner = ((Rules.Seq) r).rules;
            } else {
                inner = new Object[] { ((Rules.Parse) r).rule };
            }
            b.append(in).append("<P").append(attributes).append(">\n");
            for (Object i : inner)
                sapi(b, i, in + "  ", null);
            b.append(in).append("</P>\n");
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The fully qualified name of the rule n names from this grammar, null if there is none. */
    Rules.Name resolve(Rules.Name n, Set_ set) {
        if (n.grammar == null && (n.rule.equals("NULL") || n.rule.equals("VOID")))
            return n;
        if (n.grammar == null && rules.containsKey(n.rule))
            return Rules.Name.parse(name + "." + n.rule);
        for (Rules.Name i : imports) {
            Grammar g = set.grammars.get(i.grammarName());
            boolean named = (n.grammar == null) ? (i.rule.equals("*") || i.rule.equals(n.rule))
                    : n.grammarName().equals(i.grammarName()) || n.grammarName().equals(i.grammar);
            if (g != null && named && g.rules.containsKey(n.rule) && g.rules.get(n.rule).isPublic)
                return Rules.Name.parse(g.name + "." + n.rule);
        }
        Grammar g = (n.grammar == null) ? null : set.grammars.get(n.grammarName());
        return (g != null && g.rules.containsKey(n.rule)) ? Rules.Name.parse(g.name + "." + n.rule) : null;
    }

    /** Grammars named in fully qualified rule references of the rules but not imported. */
    List<Rules.Name> implicitImports() {
        Set<String> imported = new LinkedHashSet<>();
        for (Rules.Name i : imports)
            imported.add(i.grammarName());
        Set<String> implicit = new LinkedHashSet<>();
        for (Def d : rules.values())
            Rules.walk(d.rule, r -> {
                if (r instanceof Rules.Name && ((Rules.Name) r).grammar != null
                        && !((Rules.Name) r).grammarName().equals(name) && !imported.contains(((Rules.Name) r).grammarName()))
                    implicit.add(((Rules.Name) r).grammarName());
            });
        List<Rules.Name> names = new ArrayList<>();
        for (String g : implicit)
            names.add(Rules.Name.parse(g + ".*"));
        return names;
    }
}
