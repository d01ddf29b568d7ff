/*
 * Checks TokenSequenceAlignment between two SfgTokenizer outputs: the span of target tokens that
 * each source token maps to, the cost, equality after save and load, and copy, append and subseq.
 * spans() fetches the source of an alignment and prints begin-end for each source token.
 */
package com.jalmevan.xcalibur.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TokenSequenceAlignmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Disposes the source sequence it fetched once all of its spans are read.
     */
    private static String spans(TokenSequenceAlignment a) {
        StringBuilder s = new StringBuilder();
        TokenSequence source = a.getSource();
        for (int i = 0; i < source.getLength(); i++)
            s.append(i == 0 ? "" : " ").append(a.getBegin(i)).append('-').append(a.getEnd(i));
        source.dispose();
        return s.toString();
    }

    /** Two sequences aligned with spans and cost; saved and loaded back equal. */
    @Test
    public void alignsTwoSequencesAndSavesAndLoadsItBackEqual() throws Exception {
        SfgTokenizer tokenizer = new SfgTokenizer();
        TokenSequenceAlignment a = new TokenSequenceAlignment(tokenizer.process("take two tablets"),
                tokenizer.process("please take 2 tablets"));

        // "please" inserted before "take" (joins its span), "two" -> "2"
        assertEquals("0-2 2-3 3-4", spans(a));
        // One insertion and one substitution cost 2.
        assertEquals(2f, a.getCost(), 0f);

        // The cost is set by hand, so the reload check shows it is stored rather than recomputed.
        a.setCost(2.5f);
        File file = new File(tmp.getRoot(), "alignment.bin");
        a.saveObject(file.getPath());
        TokenSequenceAlignment loaded = TokenSequenceAlignment.loadObject(file.getPath());
        assertEquals(a, loaded);
        assertEquals(2.5f, loaded.getCost(), 0f);

        // append shifts the appended spans past the target; subseq takes them back out
        TokenSequenceAlignment b = a.copy();
        // Aligned to itself, period has span 0-1, and appending shifts it by the target's length 4
        // to 4-5.
        b.append(new TokenSequenceAlignment(tokenizer.process("period")));
        assertEquals("0-2 2-3 3-4 4-5", spans(b));
        // subseq(1, 4) takes source tokens 1 to 3, whose spans 2-3 3-4 4-5 are shifted down by 2
        // to start at 0.
        TokenSequenceAlignment tail = b.subseq(1, 4);
        assertEquals("0-1 1-2 2-3", spans(tail));
        // Only the two-to-2 substitution lies inside the slice, hence a cost of 1.
        assertEquals(1f, tail.getCost(), 0f);
    }

    @Test
    public void alignmentsOfTheSameSourceLoadBackEqualToTheirOwn() throws Exception {
        SfgTokenizer tokenizer = new SfgTokenizer();
        TokenSequenceAlignment first = new TokenSequenceAlignment(tokenizer.process("take two tablets"), tokenizer.process("take 2 tablets"));
        TokenSequenceAlignment second = new TokenSequenceAlignment(tokenizer.process("take two tablets"), tokenizer.process("take two tablets daily"));
        for (TokenSequenceAlignment a : new TokenSequenceAlignment[] { first, second }) {
            // createTempFile in the temporary root gives each alignment its own file.
            File file = File.createTempFile("alignment", ".bin", tmp.getRoot());
            a.saveObject(file.getPath());
            assertEquals(a, TokenSequenceAlignment.loadObject(file.getPath()));
        }
        // The two alignments share a source but differ in target, and they are not equal.
        assertNotEquals(first, second);
    }
}
