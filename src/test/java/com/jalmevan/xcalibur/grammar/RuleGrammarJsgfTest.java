/*
 * Tests loading JSGF grammars into RuleGrammarJsgf from three sources: a named class-path grammar
 * with its import, inline text through load, and the binary form written by saveObject. Each test
 * passes its own GrammarSet, which collects every grammar a load brings in and marks the one
 * loaded directly as top level and imports as not. The assertions read rule names, weights,
 * printed JSGF and XML output, name resolution, and the syntax details carried by a
 * GrammarException.
 */
package com.jalmevan.xcalibur.grammar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleCount;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.io.File;
import java.io.StringReader;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.GrammarSyntaxDetail;

import org.junit.Test;

public class RuleGrammarJsgfTest {

    /**
     * Wraps inline grammar source in a StringReader; grammars loaded through it are recorded in
     * the set passed in.
     */
    private static RuleGrammarJsgf load(String text, GrammarSet set) throws Exception {
        return RuleGrammarJsgf.loadJsgf(new StringReader(text), true, set);
    }

    /** A grammar and its import from the class path, its rules listed and printed. */
    @Test
    public void loadsGrammarAndItsImportFromTheClassPath() throws Exception {
        GrammarSet set = new GrammarSet();
        // A null reader with a dotted name loads that grammar from the class path, and its import
        // demo.numbers is loaded into the same set.
        RuleGrammarJsgf g = RuleGrammarJsgf.loadJsgf(null, "demo.commands", true, set);

        // The names come back in the order move, delete, filler, and the list includes the
        // non-public filler rule.
        assertArrayEquals(new String[] {"move", "delete", "filler"}, g.listRuleNames());
        assertTrue(g.isRulePublic("move") && !g.isRulePublic("filler"));
        assertEquals("en", g.getLocale());
        assertEquals("Moves the cursor.", g.getRuleDocComment("move"));
        IRule[] move = ((IRuleSequence) g.getRule("move")).getRules();
        // The second element of move is a concrete class directly below IRuleCount rather than
        // IRuleCount itself, so the check goes through getSuperclass.
        assertEquals(IRuleCount.class, move[1].getClass().getSuperclass());
        IRuleAlternatives ends = (IRuleAlternatives) ((IRuleTag) move[2]).getRule();
        // These are the weights of the alternatives under the tag that ends move, compared exactly
        // with delta 0.
        assertArrayEquals(new float[] {3, 1}, ends.getWeights(), 0);
        // toString prints JSGF: delete has a one-or-more digit reference and an optional please
        // under a star.
        assertTrue(g.toString().contains("public <delete> = delete <digit>+ (word | words) [please]*;"));
        // In the XML form from toMsSapiString, the imported digit reference becomes a RULEREF
        // element.
        assertTrue(g.toMsSapiString(0).contains("<RULEREF NAME=\"digit\"/>"));

        assertTrue(set.contains("demo.numbers"));
        assertTrue(set.isTopLevel("demo.commands"));
        assertFalse(set.isTopLevel("demo.numbers"));
        // A simple name resolves through the import to its fully qualified name; a name that no
        // grammar defines resolves to null.
        assertEquals("demo.numbers.digit", g.resolve(new RuleName("digit"), set).getRuleName());
        assertNull(g.resolve(new RuleName("nothing"), set));
    }

    /** A syntax error names its line and character. */
    @Test
    public void syntaxErrorGivesLineAndCharacter() throws Exception {
        GrammarSet set = new GrammarSet();
        try {
            load("#JSGF V1.0;\ngrammar broken;\n/* a comment */ public <a> = b (c | ;\n", set);
            fail();
        } catch (GrammarException e) {
            GrammarSyntaxDetail d = e.getDetails()[0];
            assertEquals("broken", d.grammarName);
            assertEquals(3, d.lineNumber);
            assertEquals(37, d.charNumber);
        }
        // A grammar that fails to parse is not left in the set.
        assertFalse(set.contains("broken"));
    }

    /** A saved grammar loads back from its binary form. */
    @Test
    public void savedGrammarLoadsBack() throws Exception {
        RuleGrammarJsgf g = RuleGrammarJsgf.loadJsgf(null, "demo.commands", false, new GrammarSet());
        // Enabling move before the save checks that enabled state is part of the binary form,
        // since the copy must report move enabled and delete not.
        g.setEnabled("move", true);
        File file = File.createTempFile("commands", ".gram.xc");
        file.deleteOnExit();
        // The binary form is written with the project's own stream classes from
        // com.jalmevan.xcalibur.base, not java.io.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file.getPath()));
        g.saveObject(out);
        out.close();

        GrammarSet set = new GrammarSet();
        // The ObjectInputStream overload reads the binary form back and registers the grammar in a
        // fresh set as top level.
        RuleGrammarJsgf back = RuleGrammarJsgf.loadJsgf(new ObjectInputStream(new FileInputStream(file.getPath())), false, set);
        // Matching printed JSGF shows that every rule survived the round trip.
        assertEquals(g.toString(), back.toString());
        assertTrue(back.isEnabled("move") && !back.isEnabled("delete"));
        assertTrue(set.isTopLevel("demo.commands"));
    }

    /**
     * An import that nothing on the path provides fails the load, and the detail names the
     * importing grammar.
     */
    @Test
    public void unresolvedImportIsReported() throws Exception {
        try {
            load("#JSGF V1.0;\ngrammar lonely;\nimport <nowhere.to.be.found>;\npublic <a> = a;\n", new GrammarSet());
            fail();
        } catch (GrammarException e) {
            assertEquals("lonely", e.getDetails()[0].grammarName);
            assertTrue(e.getMessage().startsWith("Can't resolve import :nowhere.to"));
        }
    }

    @Test
    public void expansionsParseAndPrintBack() throws Exception {
        // Weights in slashes, a quoted token, tags, a group with +, and an optional qualified
        // reference must parse and print back character for character, so the printer's spacing
        // and weight format must match this string.
        String jsgf = "/2.0/ \"new york\" {city} | /1.0/ (a b)+ [<x.y.z>]";
        assertEquals(jsgf, RuleGrammarJsgfTools.toJsgfString(RuleGrammarJsgfTools.ruleForJsgf(jsgf)));
        // Each malformed expansion must fail with a GrammarException, not another exception type:
        // a weight written 2 instead of 2.0, unbalanced parentheses, an unclosed quote, an empty
        // alternative and an empty rule name.
        for (String bad : new String[] {"/2/ a | b", "a )", "( a", "\"open", "a | | b", "<>"}) {
            try {
                RuleGrammarJsgfTools.ruleForJsgf(bad);
                // fail throws an AssertionError, which is an Error and not an Exception, so it
                // escapes the catch below instead of passing as a parse error.
                fail(bad);
            } catch (Exception e) {
                assertTrue(bad, e instanceof GrammarException);
            }
        }
    }
}
