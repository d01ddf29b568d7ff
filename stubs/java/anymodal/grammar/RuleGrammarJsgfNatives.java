/* Stand-in engine (not product code): RuleGrammarJsgf, a JSGF Grammar state: loading, imports, doc comments and printers. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.grammar.CFGTagVocab;
import com.jalmevan.xcalibur.grammar.CFGTokenVocab;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.JsgfReader;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.IRuleName;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.speech.recognition.GrammarException;

public final class RuleGrammarJsgfNatives {
    private RuleGrammarJsgfNatives() {
    }

    static long RuleGrammarJsgf_(ObjectInputStream in, CFGTokenVocab tokenVocab) throws IOException, GrammarException {
        return Handles.add(Grammar.load(Handles.<DataInputStream>get(in), Handles.get(tokenVocab)));
    }

    static long RuleGrammarJsgf_(String grammarName, CFGTokenVocab tokenVocab) {
        return Handles.add(new Grammar(grammarName, Handles.get(tokenVocab), true));
    }

    static void loadJsgfBody(RuleGrammarJsgf self, JsgfReader in) throws IOException, GrammarException {
        Jsgf.parseBody(Handles.get(self), in);
    }

    static IRule ruleForJsgf(String jsgf) throws IOException, GrammarException {
        return Rules.wrap(Jsgf.parseRule(jsgf));
    }

    static String getPackageName(RuleGrammarJsgf self) {
        String name = Handles.<Grammar>get(self).name;
        return (name.lastIndexOf('.') < 0) ? null : name.substring(0, name.lastIndexOf('.'));
    }

    static String getSimpleGrammarName(RuleGrammarJsgf self) {
        String name = Handles.<Grammar>get(self).name;
        return name.substring(name.lastIndexOf('.') + 1);
    }

    static void addImport(RuleGrammarJsgf self, RuleName name) {
        IRuleGrammarJsgfNatives.addImport(self, name);
    }

    static void removeImport(RuleGrammarJsgf self, RuleName name) {
        IRuleGrammarJsgfNatives.removeImport(self, name);
    }

    static IRuleName[] listImports(RuleGrammarJsgf self) {
        return IRuleGrammarJsgfNatives.listImports(self);
    }

    static IRuleName[] listImplicitImports(RuleGrammarJsgf self) {
        return IRuleGrammarJsgfNatives.names(Handles.<Grammar>get(self).implicitImports());
    }

    static void setImportDocComment(RuleGrammarJsgf self, RuleName name, String doc) {
        Handles.<Grammar>get(self).importDocs.put(name.getRuleName(), doc);
    }

    static void setRuleDocComment(RuleGrammarJsgf self, RuleName name, String doc) {
        IRuleGrammarJsgfNatives.def(self, name.getSimpleRuleName()).doc = doc;
    }

    static void appendRuleDocComment(RuleGrammarJsgf self, RuleName name, String doc) {
        Grammar.Def d = IRuleGrammarJsgfNatives.def(self, name.getSimpleRuleName());
        d.doc = (d.doc == null) ? doc : d.doc + "\n" + doc;
    }

    static void setGrammarDocComment(RuleGrammarJsgf self, String doc) {
        Handles.<Grammar>get(self).doc = doc;
    }

    static String getImportDocComment(RuleGrammarJsgf self, RuleName name) {
        return Handles.<Grammar>get(self).importDocs.get(name.getRuleName());
    }

    static String getRuleDocComment(RuleGrammarJsgf self, String ruleName) {
        return IRuleGrammarJsgfNatives.def(self, ruleName).doc;
    }

    static String getGrammarDocComment(RuleGrammarJsgf self) {
        return Handles.<Grammar>get(self).doc;
    }

    static CFGTokenVocab getTokenVocab(RuleGrammarJsgf self) {
        return Handles.wrap(CFGTokenVocab.class, Handles.<Grammar>get(self).tokens);
    }

    static CFGTagVocab getStringTable(RuleGrammarJsgf self) {
        return Handles.wrap(CFGTagVocab.class, Handles.<Grammar>get(self).tags);
    }

    static IRuleGrammar copy(RuleGrammarJsgf self, CFGTokenVocab tokenVocab, boolean copyStringTables) {
        Grammar g = Handles.get(self);
        Grammar c = new Grammar(g.name, Handles.get(tokenVocab), true);
        c.imports.addAll(g.imports);
        c.importDocs.putAll(g.importDocs);
        c.doc = g.doc;
        g.rules.forEach((n, d) -> {
            c.setRule(n, d.rule, d.isPublic);
            c.rules.get(n).enabled = d.enabled;
            c.rules.get(n).doc = d.doc;
        });
        if (!copyStringTables) {
            c.tags.words.clear();
            c.tags.index.clear();
        }
        return IRuleGrammarNatives.wrap(c);
    }

    /** The grammars this one imports, explicitly or by fully qualified rule names, that are not yet in the set. */
    static String[] resolveImports(RuleGrammarJsgf self, GrammarSet grammars) throws GrammarException {
        Grammar g = Handles.get(self);
        Grammar.Set_ s = Handles.get(grammars);
        List<Rules.Name> imports = new ArrayList<>(g.imports);
        imports.addAll(g.implicitImports());
        Set<String> missing = new LinkedHashSet<>();
        for (Rules.Name i : imports) {
            if (i.grammar == null)
                throw new GrammarException("import <" + i.full() + "> of grammar " + g.name + " names no grammar");
            if (!s.grammars.containsKey(i.grammarName()))
                missing.add(i.grammarName());
        }
        return missing.toArray(new String[0]);
    }

    static String toMsSapiString(RuleGrammarJsgf self, int indent) {
        return Handles.<Grammar>get(self).toSapi(indent);
    }

    static String toString(RuleGrammarJsgf self) {
        return Handles.<Grammar>get(self).toJsgf(false);
    }

    static String toFormatedString(RuleGrammarJsgf self) {
        return Handles.<Grammar>get(self).toJsgf(true);
    }

    static String toString(IRule rule) {
        return Rules.jsgf(Handles.get(rule));
    }

    static String toString(IRuleGrammar grammar) {
        return Handles.<Grammar>get(grammar).toJsgf(false);
    }
}
