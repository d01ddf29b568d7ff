package com.jalmevan.xcalibur.train;

import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LabelRuleProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String processed(LabelRuleProcessor p, String transcript) {
        // Round trip from a JSGF string to a rule, through postprocessRule, and back to a string.
        return RuleGrammarJsgfTools.toJsgfString(p.postprocessRule(RuleGrammarJsgfTools.ruleForJsgf(transcript)));
    }

    /**
     * The words file makes "uh" and "um" optional and "breath" silent; words the
     * dictionary lacks become the unknown word, or silent without one.
     */
    @Test
    public void optionalSilentAndUnknownWordsAreRewritten() throws Exception {
        File insts = tmp.newFile("insts.txt");
        // A single instance, which every dictionary word below maps to.
        Files.writeString(insts.toPath(), "a\n");
        File words = tmp.newFile("words.txt");
        Files.writeString(words.toPath(), "the a\npatient a\nuh a\nUNK a\n");
        File optional = tmp.newFile("optional.txt");
        // A plain word or a "[]" prefix makes the word optional, and "{}" makes it silent.
        Files.writeString(optional.toPath(), "uh\n[] um\n{} breath\n");
        Dict dict = new Dict(words.getPath(), new InstMap(insts.getPath()));

        LabelRuleProcessor withUnk = new LabelRuleProcessor(dict, "UNK");
        withUnk.readOptionalWordsFile(optional.getPath(), "UTF-8");
        // "xyzzy" and "um" are not in the dictionary, so both become UNK; "um" stays optional and
        // is written [UNK].
        assertEquals("the [uh] patient <NULL> {breath} UNK [UNK]", processed(withUnk, "the uh patient breath xyzzy um"));

        // With no unknown word, dictionary misses become the null rule tagged with the original
        // word.
        LabelRuleProcessor silent = new LabelRuleProcessor(dict, null);
        silent.readOptionalWordsFile(optional.getPath(), "UTF-8");
        // both null-rule spellings ("<NULL>" for silent, "NULL" for unknown words) name the JSGF null rule
        assertEquals("the [uh] patient <NULL> {breath} <NULL> {xyzzy} [<NULL> {um}]",
                processed(silent, "the uh patient breath xyzzy um"));
    }
}
