/* Stand-in engine (not product code): IRuleGrammarJsgf, over a Grammar state. */
package anymodal.grammar;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public final class IRuleGrammarJsgfNatives {
    private IRuleGrammarJsgfNatives() {
    }

    static Grammar.Def def(IRuleGrammarJsgf self, String ruleName) {
        Grammar.Def d = Handles.<Grammar>get(self).def(ruleName);
        if (d == null)
            throw new IllegalArgumentException("no rule <" + ruleName + ">");
        return d;
    }

    static IRuleName[] names(List<Rules.Name> names) {
        IRuleName[] wrappers = new IRuleName[names.size()];
        for (int i = 0; i < wrappers.length; i++)
            wrappers[i] = Handles.wrap(RuleName.class, names.get(i));
        return wrappers;
    }

    static void addImport(IRuleGrammarJsgf self, IRuleName name) {
        Grammar g = Handles.get(self);
        Rules.Name n = Handles.get(name);
        if (g.imports.stream().noneMatch(i -> i.full().equals(n.full()))) {
            g.imports.add(n);
            g.contentId++;
        }
    }

    static void deleteRule(IRuleGrammarJsgf self, String ruleName) {
        def(self, ruleName);
        Grammar g = Handles.get(self);
        g.rules.remove(Rules.Name.parse(ruleName).rule);
        g.contentId++;
    }

    static int getContentId(IRuleGrammarJsgf self) {
        return Handles.<Grammar>get(self).contentId;
    }

    static String getGrammarName(IRuleGrammarJsgf self) {
        return Handles.<Grammar>get(self).name;
    }

    static IRule getRule(IRuleGrammarJsgf self, String ruleName) {
        Grammar.Def d = Handles.<Grammar>get(self).def(ruleName);
        return (d == null) ? null : Rules.wrap(d.rule);
    }

    static boolean isEnabled(IRuleGrammarJsgf self, String ruleName) {
        return def(self, ruleName).enabled;
    }

    static boolean isRulePublic(IRuleGrammarJsgf self, String ruleName) {
        return def(self, ruleName).isPublic;
    }

    static IRuleName[] listImports(IRuleGrammarJsgf self) {
        return names(Handles.<Grammar>get(self).imports);
    }

    static String[] listRuleNames(IRuleGrammarJsgf self) {
        return Handles.<Grammar>get(self).rules.keySet().toArray(new String[0]);
    }

    static void removeImport(IRuleGrammarJsgf self, IRuleName name) {
        Grammar g = Handles.get(self);
        if (!g.imports.removeIf(i -> i.full().equals(Handles.<Rules.Name>get(name).full())))
            throw new IllegalArgumentException("no import <" + name.getRuleName() + ">");
        g.contentId++;
    }

    static void saveObject(IRuleGrammarJsgf self, ObjectOutputStream out) throws IOException {
        Handles.<Grammar>get(self).save(Handles.<DataOutputStream>get(out));
    }

    static void setEnabled(IRuleGrammarJsgf self, boolean enabled) {
        Handles.<Grammar>get(self).rules.values().forEach(d -> d.enabled = enabled);
    }

    static void setEnabled(IRuleGrammarJsgf self, String ruleName, boolean enabled) {
        def(self, ruleName).enabled = enabled;
    }

    static void setRule(IRuleGrammarJsgf self, String ruleName, IRule rule, boolean isPublic) {
        Handles.<Grammar>get(self).setRule(ruleName, Handles.get(rule), isPublic);
    }
}
