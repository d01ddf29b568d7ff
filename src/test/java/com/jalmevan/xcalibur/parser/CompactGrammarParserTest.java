/*
 * Loads the demo.commands grammar into a grammar set and builds a compact parser over it. It then
 * checks which word sequences parse, first under the parser's default config and then after
 * narrowing which rules and grammars count as top-level. The delete parse shows that demo.numbers
 * rules are reachable from it.
 */
package com.jalmevan.xcalibur.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import org.junit.Test;

public class CompactGrammarParserTest {

    /**
     * Splits the text on single spaces and renders a successful parse as a JSGF string; a failed
     * parse gives null.
     */
    private static String parse(CompactGrammarParser parser, CompactGrammarParserConfig config, String text) {
        IRuleParse p = parser.parse(text.split(" "), config);
        return (p == null) ? null : RuleGrammarJsgfTools.toJsgfString(p);
    }

    @Test
    public void parsesWithTheConfiguredTopLevelRules() throws Exception {
        GrammarSet set = new GrammarSet();
        RuleGrammarJsgf.loadJsgf(null, "demo.commands", true, set);
        CompactGrammarParser parser = new CompactGrammarParser(set);
        CompactGrammarParserConfig config = parser.getDefaultParserConfig();

        assertEquals("(<demo.commands.move> = go to end {cursor})", parse(parser, config, "go to end"));
        assertEquals("(<demo.commands.delete> = delete (<demo.numbers.digit> = two) (<demo.numbers.digit> = one) words <NULL>)",
                parse(parser, config, "delete two one words"));
        // No top-level rule accepts this sequence under the default config.
        assertNull(parse(parser, config, "go to two"));

        // With every rule cleared and only delete made top-level, the move phrase no longer
        // parses. Marking the whole demo.numbers grammar top-level then lets a bare digit parse.
        config.makeAllRulesTopLevel(false);
        config.makeRuleTopLevel("demo.commands.delete", true);
        assertNull(parse(parser, config, "go to end"));
        config.makeGrammarTopLevel("demo.numbers", true);
        assertEquals("(<demo.numbers.digit> = three)", parse(parser, config, "three"));
    }
}
