package com.talmezo.grammar;

import com.jalmevan.xcalibur.base.ObjectOutputStream;

/**
 * A rule grammar with the parts of a JSGF grammar: name, imports, public and enabled rules.
 */
public class IRuleGrammarJsgf extends IRuleGrammar {
    protected IRuleGrammarJsgf(long handle) {
        super(handle);
    }

    /**
     * Imports name the grammars that resolve searches for rules not defined here.
     */
    public native void addImport(IRuleName name);

    public native void deleteRule(String ruleName);

    /**
     * A number that changes with every change of the grammar's content.
     */
    public native int getContentId();

    public native String getGrammarName();

    public native IRule getRule(String ruleName);

    public native boolean isEnabled(String ruleName);

    public native boolean isRulePublic(String ruleName);

    public native IRuleName[] listImports();

    public native String[] listRuleNames();

    public native void removeImport(IRuleName name);

    public native void saveObject(ObjectOutputStream out);

    public native void setEnabled(boolean enabled);

    /**
     * Enables or disables one rule; setEnabled(boolean) covers the whole grammar.
     */
    public native void setEnabled(String ruleName, boolean enabled);

    /**
     * Adds or replaces ruleName; isPublic makes it a JSGF public rule that other grammars can
     * import.
     */
    public native void setRule(String ruleName, IRule rule, boolean isPublic);
}
