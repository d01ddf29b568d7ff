/*
 * Builds a SpokenFormGenerator from the example number and symbol grammars plus exception and
 * mapping files. It checks the spoken forms given for written sentences and that a saved and
 * reloaded generator still speaks. It also checks how SfgTokenizer splits text. generateSpokenForm
 * works on the text last passed to setWrittenForm, so spoken() sets it before generating, and
 * generateSpokenFormRule reads that same last text.
 */
package com.jalmevan.xcalibur.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.io.File;
import java.io.Reader;

import org.junit.Test;

public class SpokenFormGeneratorTest {
    private static final String DIR = "examples/spoken/";

    /** The example's generator: number and symbol grammars, exceptions and mappings. */
    private static SpokenFormGenerator generator() throws Exception {
        GrammarSet grammars = new GrammarSet();
        // Each grammar file is opened in try-with-resources, so its reader closes even if loading
        // fails.
        for (String gram : new String[] {"numbers.gram", "symbols.gram"})
            try (Reader in = new TextReader(DIR + gram)) {
                RuleGrammarJsgf.loadJsgf(in, false, grammars);
            }
        SpokenFormGenerator sfg = new SpokenFormGenerator(null, grammars);
        sfg.setNumberGrammarName("spoken.numbers");
        sfg.setSymbolGrammarName("spoken.symbols");
        // The through token goes between the ends of a range, as in 2-3 spoken as two to three.
        sfg.setThroughToken("to");
        try (Reader in = new TextReader(DIR + "exceptions.txt")) {
            sfg.readExceptions(in);
        }
        try (Reader in = new TextReader(DIR + "mappings.txt")) {
            sfg.readMappings(in);
        }
        return sfg;
    }

    private static String spoken(SpokenFormGenerator sfg, String written) {
        sfg.setWrittenForm(written);
        return sfg.generateSpokenForm();
    }

    /** Numbers and times from the grammar, words from the mappings, exception tokens as written. */
    @Test
    public void spokenFormFollowsGrammarAndMappings() throws Exception {
        SpokenFormGenerator sfg = generator();

        assertEquals("take two tablets at ten thirty", spoken(sfg, "take 2 tablets at 10:30"));
        // The rule form shows the mapping's alternatives for tablets, where the plain spoken form
        // above gives only tablets.
        assertEquals("take two (tablets | pills) at ten thirty",
                RuleGrammarJsgfTools.toJsgfString(sfg.generateSpokenFormRule()));
        // Dr. becomes doctor, the range and the decimal are spoken, the comma is dropped, mg
        // becomes milligrams, and q.i.d. stays as written.
        assertEquals("doctor Lee take two to three tablets two point five milligrams q.i.d.",
                spoken(sfg, "Dr. Lee take 2-3 tablets, 2.5 mg q.i.d."));
    }

    /** A saved generator keeps its grammars, names, mappings and exceptions. */
    @Test
    public void savedGeneratorSpeaksAlike() throws Exception {
        File file = File.createTempFile("sfg", ".bin");
        file.deleteOnExit();
        // saveObject writes the whole generator to one file, and loadObject rebuilds it with no
        // grammar or text files read again.
        generator().saveObject(file.getPath());

        SpokenFormGenerator loaded = SpokenFormGenerator.loadObject(file.getPath());
        assertEquals("take twenty five milligrams q.i.d. at ten thirty", spoken(loaded, "take 25 mg q.i.d. at 10:30"));
    }

    /** Exception tokens and decimal numbers stay whole; a saved tokenizer keeps its exceptions. */
    @Test
    public void aSentenceIsTokenized() throws Exception {
        SfgTokenizer tokenizer = new SfgTokenizer();
        tokenizer.addExceptionToken("Dr.");
        // With Dr. as an exception token, 2.5 and 10:30 stay whole and punctuation splits off,
        // giving 11 tokens: Dr., Lee, :, take, 2.5, mg, at, 10:30, a comma, don't and a period.
        assertEquals(11, tokenizer.process("Dr. Lee: take 2.5 mg at 10:30, don't.").getLength());
        // Without the exception, Dr. splits into two tokens.
        assertEquals(2, new SfgTokenizer().process("Dr.").getLength());

        File file = File.createTempFile("sfgt", ".bin");
        file.deleteOnExit();
        tokenizer.saveObject(file.getPath());
        SfgTokenizer loaded = SfgTokenizer.loadObject(file.getPath());
        assertArrayEquals(new String[] {"Dr."}, loaded.getExceptionTokens());

        // without grammars or mappings the spoken form is the tokens as written
        SpokenFormGenerator sfg = new SpokenFormGenerator(null, new GrammarSet());
        // Swapping in the loaded tokenizer is what keeps Dr. as a single token here.
        sfg.setTokenizer(loaded);
        assertEquals("Dr. Lee : take 2.5 mg at 10:30 , don't .", spoken(sfg, "Dr. Lee: take 2.5 mg at 10:30, don't."));
    }
}
