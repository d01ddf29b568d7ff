/*
 * Exercises MultiSequenceAlignmentTools in two ways: aligning two or three space-separated word
 * sequences under several cost functions, and pretty-printing scored alignment tokens as REF and
 * HYP rows. An AlignmentResult carries the cost and a list of columns. Each column holds one index
 * per sequence, or null for a gap, and columns() turns these back into words to compare with
 * expected strings.
 */
package com.jalmevan.xcalibur.tools;

import static com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType.COR;
import static com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType.DEL;
import static com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType.INS;
import static com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType.MERGE;
import static com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType.SPLIT;
import static com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType.SUB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.base.Colorizer;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.AlignmentResult;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.FloatCost;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.FloatVectorCost;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.PairwiseAlignCost;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.PairwiseStringAlignCharMatchCost;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.PairwiseStringAlignCostVector;
import com.jalmevan.xcalibur.tools.scoring.AlignmentToken;

import java.util.List;

import org.junit.Test;

public class MultiSequenceAlignmentToolsTest {

    /**
     * Renders each column as its words joined by '/', with a gap as '-' and columns separated by
     * spaces; trim drops the leading space of the first column.
     */
    private static String columns(AlignmentResult<String, ?> r) {
        StringBuilder s = new StringBuilder();
        for (Integer[] col : r.alignment_) {
            for (int i = 0; i < col.length; i++)
                s.append(i > 0 ? "/" : " ").append(col[i] == null ? "-" : r.wordSeqArray_.get(i).get(col[i]));
        }
        return s.toString().trim();
    }

    /** Two and three sequences aligned with the least cost. */
    @Test
    public void alignsTwoAndThreeSequences() {
        AlignmentResult<String, FloatCost> r = MultiSequenceAlignmentTools.align("a b c d", "a x c d e", new PairwiseAlignCost<String>());
        // One substitution (b against x) and one insertion (e) at unit cost give 2.
        assertEquals(2.0f, r.cost_.cost_, 0f);
        assertEquals("a/a b/x c/c d/d -/e", columns(r));

        AlignmentResult<String, FloatCost> three = MultiSequenceAlignmentTools.align("a b c d", "a x c d e", "a b d e", new PairwiseAlignCost<String>());
        // 6 matches the sum of pairwise edits in the columns shown: first against second 2 (x, e),
        // first against third 2 (c, e), second against third 2 (x, c).
        assertEquals(6.0f, three.cost_.cost_, 0f);
        assertEquals("a/a/a b/x/b c/c/- d/d/d -/e/e", columns(three));
    }

    @Test
    public void eachCostFunctionGivesItsOwnCosts() {
        PairwiseAlignCost<String> scaled = new PairwiseAlignCost<String>(0.5f);
        // A scale of 0.5 halves the unit costs, so the same two edits cost 1.
        assertEquals(1.0f, MultiSequenceAlignmentTools.align("a b c d", "a x c d e", scaled).cost_.cost_, 0f);

        AlignmentResult<String, FloatCost> chars = MultiSequenceAlignmentTools.align("the cat sat", "the cats at", new PairwiseStringAlignCharMatchCost());
        // Character matching pairs cat with cats and sat with at, where a plain word match would
        // see two substitutions.
        assertEquals("the/the cat/cats sat/at", columns(chars));

        AlignmentResult<String, FloatVectorCost> vector = MultiSequenceAlignmentTools.align("a b c", "a c d", new PairwiseStringAlignCostVector(3, 1));
        // The vector cost keeps separate totals; here both edits, the deletion of b and the
        // insertion of d, fall in index 1.
        assertArrayEquals(new float[] {0f, 2f, 0f}, vector.cost_.costs_, 0f);
        assertEquals("a/a b/- c/c -/d", columns(vector));
    }

    private static AlignmentToken token(AlignmentToken.TokenType type, String ref, String hyp) {
        // An empty string yields an empty word array; split alone would give one empty string.
        return new AlignmentToken(type, ref.isEmpty() ? new String[0] : ref.split(" "), hyp.isEmpty() ? new String[0] : hyp.split(" "));
    }

    /** Ref and hyp rows, deletions as stars, merges and splits centred, wrapped, coloured. */
    @Test
    public void prettyPrintsScoredAlignment() {
        List<AlignmentToken[]> aligns = List.<AlignmentToken[]>of(new AlignmentToken[] {
            token(COR, "the", "the"), token(MERGE, "new york", "newyork"), token(SPLIT, "cannot", "can not"),
            token(DEL, "big", ""), token(INS, "", "uh"), token(SUB, "cat", "cap")});
        // Two titles, one for the reference and one for the hypothesis, label the rows REF: and
        // HYP1:.
        List<String> titles = MultiSequenceAlignmentTools.defaultTitles_.subList(0, 2);

        // At width 80 everything fits on one pair of rows. The merged and split sides appear
        // between underscores, the deletion shows as *** on the hyp row, and the inserted uh has
        // blank space above it on the ref row.
        assertEquals("REF:   the  new  york  _cannot_  big      cat  \n"
                + "HYP1:  the  _newyork_  can  not  ***  uh  cap  \n\n",
                MultiSequenceAlignmentTools.prettyPrint(aligns, null, null, titles, 80, null));
        // At width 25 the output breaks after the merge column into two blocks, each ending in a
        // blank line.
        assertEquals("REF:   the  new  york  \nHYP1:  the  _newyork_  \n\n"
                + "REF:   _cannot_  big      cat  \nHYP1:  can  not  ***  uh  cap  \n\n",
                MultiSequenceAlignmentTools.prettyPrint(aligns, null, null, titles, 25, null));

        // With a Colorizer, the titles and the cells of the tokens that are not COR get ANSI
        // colour codes, each followed by a reset; the COR cells stay plain.
        String coloured = MultiSequenceAlignmentTools.prettyPrint(aligns, null, null, titles, 80, new Colorizer());
        assertEquals("\033[34mREF: \033[0m  the  new  york  \033[31m_cannot_  \033[0mbig      cat  \n"
                + "\033[34mHYP1:\033[0m  the  \033[35m_newyork_  \033[0mcan  not  \033[35m***  \033[0m\033[31muh  \033[0m\033[35mcap  \033[0m\n\n",
                coloured);
    }
}
