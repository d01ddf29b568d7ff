/*
 * Adapts the JSAPI rule grammar interface onto xcalibur grammar objects held by the native
 * recognizer. Two static converters recursively translate rule trees between javax.speech Rule
 * objects and IRule objects. Edits go to a pending grammar copy that GrammarState fetches lazily
 * from the recognizer's pending grammar set. Queries read that pending copy when one exists, and
 * otherwise read a cached committed grammar. On commit, commitChanges uses a content-id snapshot
 * to detect definition changes and, while the grammar is inactive, parks the enabled rule names in
 * enabled_ so that getPendingGrammar can restore them on the next fetch.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.parser.CompactGrammarParser;
import com.jalmevan.xcalibur.parser.CompactGrammarParserConfig;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleCount;
import com.talmezo.grammar.IRuleGrammar;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.IRuleToken;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.util.HashSet;
import java.util.Iterator;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultStateError;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/**
 * RuleGrammar implements the jsapi rule grammar on top of the xcalibur
 * grammar classes.  The jsapi methods work with javax.speech Rule objects,
 * which the two conversion routines translate to and from the xcalibur
 * IRule objects.
 */
public class RuleGrammar extends Grammar implements javax.speech.recognition.RuleGrammar {
    /**
     * Recursive conversion into xcalibur rules, where a null rule gives null. An unknown rule
     * type, or alternatives whose constructor rejects the arrays, is logged and also gives null. A
     * child that converts to null is stored as null inside its parent's array.
     */
    public static IRule convertFromJsapi(Rule jsa_rule) {
	if (jsa_rule == null) {
	    return null;
	}

	IRule ret_val = null;

	if (jsa_rule instanceof RuleName) {
	    RuleName jsa_rule_name = (RuleName) jsa_rule;
	    ret_val = new com.jalmevan.xcalibur.grammar.RuleName(jsa_rule_name.getPackageName(),
		    jsa_rule_name.getSimpleGrammarName(),
		    jsa_rule_name.getSimpleRuleName());
	} else if (jsa_rule instanceof RuleToken) {
	    RuleToken jsa_rule_token = (RuleToken) jsa_rule;
	    ret_val = new com.jalmevan.xcalibur.grammar.RuleToken(
		    jsa_rule_token.getText());
	} else if (jsa_rule instanceof RuleTag) {
	    RuleTag jsa_rule_tag = (RuleTag) jsa_rule;
	    ret_val = new com.jalmevan.xcalibur.grammar.RuleTag(
		    convertFromJsapi(jsa_rule_tag.getRule()),
		    jsa_rule_tag.getTag());
	} else if (jsa_rule instanceof RuleSequence) {
	    // Children are converted in order into an array of the same length, so a sequence of 3
	    // rules gives a 3-element IRule array.
	    Rule[] jsa_rules = ((RuleSequence) jsa_rule).getRules();
	    IRule[] rules = new IRule[jsa_rules.length];

	    for (int i = 0; i < jsa_rules.length; ++i) {
		rules[i] = convertFromJsapi(jsa_rules[i]);
	    }
	    ret_val = new com.jalmevan.xcalibur.grammar.RuleSequence(rules);
	} else if (jsa_rule instanceof RuleAlternatives) {
	    RuleAlternatives jsa_alts = (RuleAlternatives) jsa_rule;
	    Rule[] jsa_rules = jsa_alts.getRules();
	    IRule[] rules = new IRule[jsa_rules.length];

	    for (int i = 0; i < jsa_rules.length; i++) {
		rules[i] = convertFromJsapi(jsa_rules[i]);
	    }

	    // Weights are passed only when present. If the constructor throws
	    // IllegalArgumentException, ret_val stays null and the caller receives null.
	    try {
		if ((null != jsa_alts.getWeights())) {
		    ret_val = new com.jalmevan.xcalibur.grammar.RuleAlternatives(
			    rules, jsa_alts.getWeights());
		} else {
		    ret_val = new com.jalmevan.xcalibur.grammar.RuleAlternatives(
			    rules);
		}
	    } catch (IllegalArgumentException iae) {
		// Conversion failed; return null.  Possible exception is malformed arrays.
		Log.getErr().writeln(
			"Illegal RuleAlternatives object :" + iae);
	    }
	} else if (jsa_rule instanceof RuleCount) {
	    RuleCount jsa_count = (RuleCount) jsa_rule;
	    // Returns directly rather than through ret_val, which gives the same result as the other
	    // branches.
	    return new com.jalmevan.xcalibur.grammar.RuleCount(
		    convertFromJsapi(jsa_count.getRule()), jsa_count.getCount());
	} else if (jsa_rule instanceof RuleParse) {
	    RuleParse jsa_parse = (RuleParse) jsa_rule;
	    // The cast holds because converting a RuleName always takes the first branch, and a null
	    // rule name gives null, which casts without error.
	    return new com.jalmevan.xcalibur.grammar.RuleParse(
		    (com.jalmevan.xcalibur.grammar.RuleName) convertFromJsapi(jsa_parse.getRuleName()),
		    convertFromJsapi(jsa_parse.getRule()));

	} else {
	    Log.getErr().writeln(
		    "Unknown rule type :" + jsa_rule.getClass().getName() + "  " + jsa_rule);
	}

	return ret_val;
    }

    /**
     * Mirror of convertFromJsapi for the opposite direction, with the same null, logging and
     * failure behaviour.
     */
    public static Rule convertToJsapi(IRule rule) {
	if (rule == null) {
	    return null;
	}

	Rule ret_val = null;

	if (rule instanceof IRuleName) {
	    IRuleName rulename_rule = (IRuleName) rule;
	    // The simple names NULL and VOID are returned as the shared JSAPI constants rather than as
	    // new objects. Any other name is built from the full name string returned by
	    // getRuleName().
	    if (rulename_rule.getSimpleRuleName().equals("NULL")) {
		ret_val = RuleName.NULL;
	    } else if (rulename_rule.getSimpleRuleName().equals("VOID")) {
		ret_val = RuleName.VOID;
	    } else {
		ret_val = new RuleName(rulename_rule.getRuleName());
	    }
	} else if (rule instanceof IRuleToken) {
	    IRuleToken token_rule = (IRuleToken) rule;
	    ret_val = new RuleToken(token_rule.getText());
	} else if (rule instanceof IRuleTag) {
	    IRuleTag tag_rule = (IRuleTag) rule;
	    ret_val = new RuleTag(convertToJsapi(tag_rule.getRule()),
		    tag_rule.getTag());
	} else if (rule instanceof IRuleSequence) {
	    IRule[] ret_rules = ((IRuleSequence) rule).getRules();
	    Rule[] jsa_rules = new Rule[ret_rules.length];

	    for (int i = 0; i < ret_rules.length; ++i) {
		jsa_rules[i] = convertToJsapi(ret_rules[i]);
	    }
	    ret_val = new RuleSequence(jsa_rules);
	} else if (rule instanceof IRuleAlternatives) {
	    IRuleAlternatives alt_rule = (IRuleAlternatives) rule;
	    IRule[] ret_rules = alt_rule.getRules();
	    Rule[] jsa_rules = new Rule[ret_rules.length];

	    for (int i = 0; i < ret_rules.length; ++i) {
		jsa_rules[i] = convertToJsapi(ret_rules[i]);
	    }

	    try {
		if ((null != alt_rule.getWeights())) {
		    ret_val = new RuleAlternatives(jsa_rules,
			    alt_rule.getWeights());
		} else {
		    ret_val = new RuleAlternatives(jsa_rules);
		}
	    } catch (IllegalArgumentException iae) {
		// Conversion failed; return null.  Possible exception is malformed arrays.
		Log.getErr().writeln(
			"Illegal RuleAlternatives object :" + iae);
	    }
	} else if (rule instanceof IRuleCount) {
	    IRuleCount count_rule = (IRuleCount) rule;
	    return new RuleCount(convertToJsapi(count_rule.getRule()),
		    count_rule.getCount());
	} else if (rule instanceof IRuleParse) {
	    IRuleParse parse_rule = (IRuleParse) rule;
	    // Converting an IRuleName always yields a RuleName through the first branch, so this cast
	    // holds for non-null names.
	    return new RuleParse(
		    (RuleName) convertToJsapi(parse_rule.getRuleName()),
		    convertToJsapi(parse_rule.getRule()));
	} else {
	    Log.getErr().writeln(
		    "Unsupported rule type :" + rule.getClass().getName() + "  " + rule);
	}

	return ret_val;
    }

    protected RuleGrammar(String name, Recognizer recognizer) {
	super(name, recognizer);
    }

    @Override
    public synchronized void addImport(RuleName ruleName) {
	// The first edit after a commit fetches a fresh pending copy, and that fetch also re-enables
	// the rules saved in enabled_.
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	ret_rg.addImport((IRuleName) convertFromJsapi(ruleName));
    }

    /**
     * Order matters here. definitionChanged must be read before grammarState_.commitChanges()
     * drops the pending copy, because it compares the copy's current content id with its snapshot.
     * For example, if an inactive grammar saved {"a"} and rule a was then disabled on the pending
     * copy, wasEnabled is true and isEnabled is false, so enabledChanged is true.
     */
    protected GrammarEvent commitChanges() {
	boolean committed = commitChangesGrammar();
	boolean definitionChanged = grammarState_.grammarDefinitionChanged();
	boolean enabledChanged = false;
	if (definitionChanged) {
	    IRuleGrammarJsgf g = grammarState_.getGrammarConst(false);
	    boolean wasEnabled = (enabled_ != null && enabled_.size() > 0)
		    || (g != null && g.isEnabled());
	    boolean isEnabled = grammarState_.getGrammarConst(true).isEnabled();
	    enabledChanged = wasEnabled != isEnabled;
	}

	// Fetching the pending copy moves the saved names into it, after which enabled_ can be cleared
	// without losing them.
	if (committed) {
	    // Creating the pending copy restores the saved enabled rules
	    grammarState_.getPendingGrammar();
	    enabled_ = null;
	}

	// For an inactive grammar, the enabled rule names are recorded and the pending copy is then
	// disabled as a whole. Until the next pending fetch, isEnabled answers from this saved set.
	if (!isActive() && grammarState_.hasPendingCopy()) {
	    enabled_ = new HashSet();
	    IRuleGrammarJsgf g = grammarState_.getPendingGrammar();
	    String[] ruleNames = g.listRuleNames();
	    for (int i = 0; i < ruleNames.length; i++) {
		if (g.isEnabled(ruleNames[i]))
		    enabled_.add(ruleNames[i]);
	    }
	    g.setEnabled(false);
	}

	// Runs last, so the checks above still see the pending copy. After this call hasPendingCopy()
	// is false, and the next read refetches the committed grammar.
	grammarState_.commitChanges();
	return new GrammarEvent(this, GrammarEvent.GRAMMAR_CHANGES_COMMITTED,
		enabledChanged, definitionChanged, null);
    }

    @Override
    public synchronized void deleteRule(String ruleName)
	    throws IllegalArgumentException {
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	ret_rg.deleteRule(ruleName);
    }

    @Override
    public synchronized Rule getRule(String ruleName) {
	// Reads the pending copy if one exists, otherwise the committed grammar. The returned value is
	// a freshly converted JSAPI rule.
	IRuleGrammarJsgf ret_rg = grammarState_.getGrammarConst(true);
	return convertToJsapi(ret_rg.getRule(ruleName));
    }

    @Override
    public synchronized Rule getRuleInternal(String ruleName) {
	IRuleGrammarJsgf ret_rg = grammarState_.getGrammarConst(true);
	return convertToJsapi(ret_rg.getRule(ruleName));
    }

    @Override
    public synchronized boolean isEnabled() {
	// With no pending copy on an inactive grammar, the grammar counts as enabled only if at least
	// one rule name was saved at the last commit.
	if (isActive() || grammarState_.hasPendingCopy()) {
	    // Return the flag of the pending or committed grammar
	    return grammarState_.getGrammarConst(true).isEnabled();
	} else {
	    // Inactive, return saved flags
	    // is Grammar Enabled...return true if any rule is enabled
	    return enabled_ != null && enabled_.size() > 0;
	}

    }

    @Override
    public synchronized boolean isEnabled(String ruleName)
	    throws IllegalArgumentException {
	// An inactive grammar with no pending copy answers from the saved names, so a rule is enabled
	// only if it was enabled when the grammar was last committed.
	if (!isActive() && !grammarState_.hasPendingCopy()) {
	    return enabled_ != null && enabled_.contains(ruleName);
	} else {
	    // See if the specific rule is enabled
	    return grammarState_.getGrammarConst(true).isEnabled(ruleName);
        }
    }

    @Override
    public synchronized boolean isRulePublic(String ruleName)
	    throws IllegalArgumentException {
	IRuleGrammarJsgf g = grammarState_.getGrammarConst(true);
	return g.isRulePublic(ruleName);
    }

    @Override
    public synchronized RuleName[] listImports() {
	IRuleGrammarJsgf g = grammarState_.getGrammarConst(true);
	// Each import converts through the IRuleName branch, so the cast to RuleName holds.
	IRuleName[] ru_imp = g.listImports();
	RuleName[] ret_imp = new RuleName[ru_imp.length];
	for (int i = 0; i < ru_imp.length; i++) {
	    ret_imp[i] = (RuleName) convertToJsapi(ru_imp[i]);
	}
	return ret_imp;
    }

    @Override
    public synchronized String[] listRuleNames() {
	IRuleGrammarJsgf g = grammarState_.getGrammarConst(true);
	return g.listRuleNames();
    }

    @Override
    public synchronized RuleParse parse(String sentence, String ruleName)
	    throws GrammarException {
	// A null sentence passes null tokens on to the parser. A blank sentence gives an empty array.
	// Otherwise the sentence is split on runs of whitespace, so "  open  the door " gives ["open",
	// "the", "door"].
	String[] tokens = null;
	if (null != sentence) {
	    String trimmed = sentence.trim();
	    tokens = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}
	return parse(tokens, ruleName);
    }

    @Override
    public synchronized RuleParse parse(FinalRuleResult result,
	    int n, String ruleName) throws GrammarException {

	String[] str_alt = null;
	// When the n-best alternative is unavailable, the error is logged and str_alt stays null, so
	// the parse runs on null tokens.
	try {
	    javax.speech.recognition.ResultToken[] rt_alt = result.getAlternativeTokens(n);
	    str_alt = new String[rt_alt.length];
	    for (int i = 0; i < rt_alt.length; i++) {
		str_alt[i] = rt_alt[i].getWrittenText();
	    }
	} catch (ResultStateError rse) {
	    Log.getErr().writeln(n + "-best Result not available. " + rse);
	}

	return parse(str_alt, ruleName);
    }

    @Override
    public synchronized RuleParse parse(String[] tokens, String ruleName)
	    throws GrammarException {
	// Parsing always uses the committed grammar set, so pending edits have no effect until they
	// are committed.
	GrammarSet committedGrammars = (GrammarSet) getNativeRecognizer().getCommittedGrammarSet();
	IRuleGrammar rg = committedGrammars.getGrammar(getName());
	CompactGrammarParser parser = new CompactGrammarParser(
		committedGrammars);
	CompactGrammarParserConfig cfg = parser.getDefaultParserConfig();
	// Every rule is first cleared as a top-level rule. Then either the named rule, resolved to its
	// full name against the committed set, or the whole grammar is made top level.
	cfg.makeAllRulesTopLevel(false);
	if (ruleName != null)
	    cfg.makeRuleTopLevel(rg.resolve(new com.jalmevan.xcalibur.grammar.RuleName(ruleName),
		    committedGrammars).getRuleName(), true);
	else
	    cfg.makeGrammarTopLevel(getName(), true);
	return (RuleParse) convertToJsapi(parser.parse(tokens, cfg));
    }

    @Override
    public synchronized void removeImport(RuleName ruleName)
	    throws IllegalArgumentException {
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	ret_rg.removeImport((IRuleName) convertFromJsapi(ruleName));
    }

    /**
     * Drops both cached grammars, so the next access reads them again from the recognizer.
     */
    protected synchronized void resetCachedData() {
	grammarState_.commitChanges();
    }

    @Override
    public synchronized RuleName resolve(RuleName rule)
	    throws GrammarException {

	// getGrammarConst(false) can return null when the committed set holds no grammar under this
	// name.
	IRuleGrammarJsgf ret_rg = grammarState_.getGrammarConst(false);
	if (ret_rg == null)
	    throw new GrammarException(
		    "No committed grammar state to resolve reference. Commit first!");

	return (RuleName) convertToJsapi(ret_rg.resolve(
		(IRuleName) convertFromJsapi(rule),
		getNativeRecognizer().getCommittedGrammarSet()));
    }

    @Override
    public synchronized Rule ruleForJSGF(String jsgfRhs)
	    throws GrammarException {
	return convertToJsapi(RuleGrammarJsgfTools.ruleForJsgf(jsgfRhs));
    }

    /**
     * Store this object (out to a binary stream).
     * 
     * @param os the stream to write to
     */
    public void saveObject(ObjectOutputStream os) {
	// Prefers the committed grammar. If the committed lookup yields null, getGrammarConst(true)
	// can still supply an existing pending copy.
	IRuleGrammarJsgf ret_rg = grammarState_.getGrammarConst(false);
	if (ret_rg == null)
	    ret_rg = grammarState_.getGrammarConst(true);
	ret_rg.saveObject(os);
    }

    @Override
    public synchronized void setEnabled(String ruleName, boolean
	    enable) {
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	ret_rg.setEnabled(ruleName, enable);
    }

    @Override
    public synchronized void setEnabled(boolean enable) {
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	ret_rg.setEnabled(enable);
    }

    @Override
    public synchronized void setEnabled(String[] ruleNames, boolean
	    enable) {
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	// Names are applied one at a time to the same pending copy.
	for (int i = 0; i < ruleNames.length; i++) {
	    ret_rg.setEnabled(ruleNames[i], enable);
	}
    }

    @Override
    public synchronized void setRule(String ruleName, Rule rule, boolean isPublic) {
	IRuleGrammarJsgf ret_rg = grammarState_.getPendingGrammar();
	// A null rule converts to null before it is handed to setRule.
	ret_rg.setRule(ruleName, convertFromJsapi(rule), isPublic);
    }

    @Override
    public synchronized String toString() {
	// Uses the same committed-then-pending fallback as saveObject.
	IRuleGrammarJsgf g = grammarState_.getGrammarConst(false);
	if (g == null)
	    g = grammarState_.getGrammarConst(true);
	return g.toString();
    }

    /**
     * Names of the rules that were enabled when the grammar was last committed while inactive. The
     * field is null when nothing is saved, and it is cleared on each successful commit.
     */
    private HashSet   				   enabled_   	   = null;
    private GrammarState grammarState_ = new GrammarState();

    /**
     * Holds the per-grammar cache: a pending copy that is the target of all edits, and the cached
     * committed grammar that reads fall back to.
     */
    protected class GrammarState {
	private IRuleGrammarJsgf pendingGrammar_        = null;
	/**
	 * Content id of the pending copy, recorded just after it was fetched and its rules restored.
	 * The value is -1 before the first fetch.
	 */
	private int				   pendingGrammarContentId_ = -1;

	// commitedGrammar_ is just a cached version of the current
	// committed grammar in GrammarSet
	private IRuleGrammarJsgf committedGrammar_ = null;

	public GrammarState() {
	}

	public void commitChanges() {
	    // Drop both grammars so they are fetched again from the grammar sets
	    pendingGrammar_ = null;

	    committedGrammar_ = null;
	}

	/**
	 * Never creates a pending copy. With pending set to false, or with no pending copy, it returns
	 * the committed grammar and fetches it on first use.
	 */
	public IRuleGrammarJsgf getGrammarConst(boolean pending) {
	    if (pending && pendingGrammar_ != null) {
		return (pendingGrammar_);
	    }
	    if (committedGrammar_ == null) {
		committedGrammar_ = (IRuleGrammarJsgf) getNativeRecognizer().getCommittedGrammarSet()
			.getGrammar(getName());
	    }
	    return (committedGrammar_);
	}

	/**
	 * Creates the pending copy on demand and then re-enables each saved rule name, skipping any
	 * that throw. The content id is recorded only after this restore, so the restore alone does
	 * not count as a definition change.
	 */
	public synchronized IRuleGrammarJsgf getPendingGrammar() {
	    if (pendingGrammar_ != null) {
		return (pendingGrammar_);
	    }

	    // Setting the pendingGrammar and remembering its content ID.
	    pendingGrammar_ = (IRuleGrammarJsgf) getNativeRecognizer().getPendingGrammarSet()
		    .getGrammar(getName());

	    if (enabled_ != null) {
		Iterator i = enabled_.iterator();
		while (i.hasNext()) {
		    String ruleName = (String) i.next();
		    try {
			pendingGrammar_.setEnabled(ruleName, true);
		    } catch (Exception e) {
			// Rules that can no longer be enabled are skipped.
		    }
		}
	    }

	    pendingGrammarContentId_ = pendingGrammar_.getContentId();
	    return pendingGrammar_;
	}

	boolean grammarDefinitionChanged() {
	    // False when no pending copy exists. Otherwise true once the copy's content id differs
	    // from the snapshot taken at fetch time.
	    return pendingGrammar_ != null && pendingGrammarContentId_ != pendingGrammar_.getContentId();

	}

	boolean hasPendingCopy() {
	    return (pendingGrammar_ != null);
	}
    }
}
