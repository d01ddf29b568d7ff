/*
 * Rewrites a parsed grammar rule tree so that its word tokens fit the dictionary. Words on the
 * silent list become a tag over a "<NULL>" rule name. Words missing from the dictionary become
 * either a tag over a "NULL" rule name or the configured unknown word. Words on the optional list
 * are then also wrapped in a RuleCount with count 2. postprocessRule dispatches on the rule type
 * and recurses through tags, counts, alternatives and sequences. The word sets are filled
 * beforehand through the add methods or readOptionalWordsFile, and every later call consults them.
 */
package com.jalmevan.xcalibur.train;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.grammar.RuleCount;
import com.jalmevan.xcalibur.grammar.RuleName;
import com.jalmevan.xcalibur.grammar.RuleTag;
import com.jalmevan.xcalibur.grammar.RuleToken;
import com.jalmevan.xcalibur.inducer.Dict;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleCount;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.IRuleToken;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Holds the dictionary, the optional and silent word sets and the unknown word, all of which
 * postprocessRuleToken reads; the two sets only ever grow, since no member removes from them.
 */
public class LabelRuleProcessor {

    /**
     * Dictionary
     */
    Dict dict_;
    /**
     * Optional words 
     */
    HashSet<String> optionalWords_ = new HashSet<String>();
    /**
     * Silent words 
     */
    HashSet<String> silentWords_ = new HashSet<String>();
    /**
     * Unknown word
     */
    String unkWord_ = null;

    /**
     * Constructs the instance
     * @param dict Dictionary to use
     * @param unkWord Unknown word to use for out-of-vocab words in script
     */
    public LabelRuleProcessor(Dict dict, String unkWord) {
        dict_ = dict;

        // A null argument and an empty string both leave unkWord_ null, so an empty string never
        // reaches the dictionary check below.
        if (unkWord != null && unkWord.length() > 0) {
            unkWord_ = unkWord;
        }
        // The unknown word is validated once, here, so postprocessRuleToken can substitute
        // unkWord_ later without looking it up again.
        if (unkWord_ != null) {
            if (dict_.find(unkWord_).isNull()) {
                throw new IllegalArgumentException("Unknown word '"
                        + unkWord_
                        + " has no dictionary entry");
            }
        }

    }

    /**
     * Adds optional words 
     */
    public void addOptionalWords(Collection<String> opt) {
        optionalWords_.addAll(opt);
    }

    /**
     * Adds silent words 
     */
    public void addSilentWords(Collection<String> silent) {
        silentWords_.addAll(silent);
    }

    /**
     * Any rule that is not a token, tag, count, alternatives or sequence is returned unchanged, so
     * its subtree is not visited.
     */
    public IRule postprocessRule(IRule rule) {
        IRule newRule = rule;
        if (rule instanceof IRuleToken) {
            newRule = postprocessRuleToken((IRuleToken) rule);
        } else if (rule instanceof IRuleTag) {
            newRule = postprocessRuleTag((IRuleTag) rule);
        } else if (rule instanceof IRuleCount) {
            newRule = postprocessRuleCount((IRuleCount) rule);
        } else if (rule instanceof IRuleAlternatives) {
            newRule = postprocessRuleAlternatives((IRuleAlternatives) rule);
        } else if (rule instanceof IRuleSequence) {
            newRule = postprocessRuleSequence((IRuleSequence) rule);
        }
        return newRule;
    }

    /**
     * Rewrites the children in place in the array from getRules and stores that array back, so the
     * same alternatives object is returned; the tag and count cases build new objects instead.
     */
    protected IRule postprocessRuleAlternatives(IRuleAlternatives rule) {
        IRule[] rules = rule.getRules();

        for (int i = 0; i < rules.length; i++) {
            rules[i] = postprocessRule(rules[i]);
        }
        rule.setRules(rules);
        return rule;
    }

    /**
     * Builds a new RuleCount around the processed child and keeps the original count.
     */
    protected IRule postprocessRuleCount(IRuleCount rule) {
        return new RuleCount(postprocessRule(rule.getRule()),
                rule.getCount());
    }

    /**
     * Same in-place rewrite as the alternatives case: the children are replaced and the original
     * sequence object is returned.
     */
    protected IRule postprocessRuleSequence(IRuleSequence rule) {
        IRule[] rules = rule.getRules();

        for (int i = 0; i < rules.length; i++) {
            rules[i] = postprocessRule(rules[i]);
        }
        rule.setRules(rules);
        return rule;
    }

    protected IRule postprocessRuleTag(IRuleTag rule) {
        return new RuleTag(postprocessRule(rule.getRule()), rule.getTag());
    }

    /**
     * Example with "uh" silent, "xyz" absent from the dictionary and unkWord_ "UNK": token "uh"
     * becomes a tag "uh" over "<NULL>", and "xyz" becomes token "UNK"; if "xyz" were also
     * optional, the result would be RuleCount(RuleToken("UNK"), 2).
     */
    protected IRule postprocessRuleToken(IRuleToken rule) {
        IRule newRule = rule;
        String text = rule.getText();

        // The silent check comes before the dictionary lookup, so a silent word is never reported
        // or mapped as unknown, even when the dictionary lacks it.
        if (silentWords_.contains(text)) {
            newRule = new RuleTag(new RuleName("<NULL>"), text);
        } else if (dict_.find(text).isNull()) {
            if (unkWord_ == null) {
                newRule = new RuleTag(new RuleName("NULL"), text);
                Log.getErr().write("WARNING: Unknown word '"
                        + text
                        + "' found in text, but no unknown mapping was specified.\n");
                Log.getErr().write("WARNING: Marking unknown word as silent");
            } else {
                newRule = new RuleToken(unkWord_);
                Log.getErr()
                        .write("MAPPED '"
                        + text
                        + "' to '"
                        + unkWord_ + "'\n");
            }
        }

        // Wraps whichever rule the steps above produced, so an optional word that is also silent
        // or unknown gets both treatments.
        if (optionalWords_.contains(text)) {
            newRule = new RuleCount(newRule, 2);
        }
        return newRule;
    }

    /**
     * Reads a file containing a list of optional and silent words.
     */
    public void readOptionalWordsFile(String fileName, String charset) throws IOException {

        TextReader reader = new TextReader(fileName, charset);

        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            // The line is split on runs of whitespace. A single field marks an optional word. In a
            // pair, "[]" first marks an optional word and "{}" first marks a silent word, while
            // any other first field is ignored without a message; for example, "{} um" adds "um"
            // to the silent words.
            String[] s = line.split("\\s+");
            if (s.length == 1) {
                optionalWords_.add(s[0]);

            } else if (s.length == 2) {
                if (s[0].equals("[]")) {
                    optionalWords_.add(s[1]);
                }

                if (s[0].equals("{}")) {
                    silentWords_.add(s[1]);
                }
            } else {
                // A line with three or more fields is reported and skipped, and reading continues
                // with the next line.
                Log.getErr().write("Labeler.readOptionalWordsFile: "
                        + "ERROR: line.split() has too many items: '"
                        + line 
                        + "'\n");

            }
        }
        reader.close();
    }
}
