package com.jalmevan.xcalibur.tools;

import static org.junit.Assert.assertEquals;

import anymodal.tools.Results;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class WfnMappingTest {
    /** A sentence is tokenized, and a WfnMapping rewrites the tokens it matches. */
    @Test
    public void rewritesMatchedSpokenTokensToWrittenForms() {
        // the recognizer hands the tokenized sentence to its result filters as a partial result
        PartialResultTokenSequence tokens = Results.partialResult(
                new SfgTokenizer().process("ask mister Lee to take two tablets two times a day period"));

        // This mapping is given the English written-form mapper; "mr" comes out as "Mr." in the
        // result.
        new WfnMapping("mister", "title", "mister", "mr", 1, 0, ".").apply(tokens, Results.writtenFormMapper(Locale.ENGLISH));
        // right context "tablets": only the first "two" is rewritten
        new WfnMapping("two tablets", "count", "two", "2", 0, 0, "").apply(tokens, null);
        // spacing hint 1: joined onto the token before it
        new WfnMapping("period", "punctuation", "period", ".", 0, 1, "").apply(tokens, null);

        // Twelve spoken tokens become eleven, because "period" is joined onto "day".
        assertEquals(List.of("ask", "Mr.", "Lee", "to", "take", "2", "tablets", "two", "times", "a", "day."), Results.tokens(tokens));
        assertEquals(11, tokens.getLength());
    }
}
