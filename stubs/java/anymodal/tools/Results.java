/*
 * Stand-in engine (not product code): what the recognizer hands to its result filters, for tests
 * and examples: a partial result's tokens (a PartialResultTokenSequence over a Tokens state) and
 * its written-form mapper (a WrittenFormMapper whose state is the java.util.Locale its written
 * forms are capitalised in).
 */
package anymodal.tools;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.tools.TokenSequence;
import com.jalmevan.xcalibur.tools.WrittenFormMapper;

import java.util.List;
import java.util.Locale;

public final class Results {
    private Results() {
    }

    /** A partial result of the given tokens. */
    public static PartialResultTokenSequence partialResult(String... tokens) {
        return Handles.wrap(PartialResultTokenSequence.class, new Tokens(List.of(tokens)));
    }

    /** A partial result of the tokens of another sequence (a tokenizer's output, say). */
    public static PartialResultTokenSequence partialResult(TokenSequence tokens) {
        return Handles.wrap(PartialResultTokenSequence.class, new Tokens(Handles.<Tokens>get(tokens).tokens));
    }

    /** The tokens of a sequence, as the recognizer reads them back. */
    public static List<String> tokens(TokenSequence tokens) {
        return List.copyOf(Handles.<Tokens>get(tokens).tokens);
    }

    /** A written-form mapper capitalising in the given locale. */
    public static WrittenFormMapper writtenFormMapper(Locale locale) {
        return Handles.wrap(WrittenFormMapper.class, locale);
    }
}
