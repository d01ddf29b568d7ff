/*
 * Stand-in engine (not product code): SfgTokenizer, a State. process splits each
 * whitespace-separated chunk from left to right; at each position the token is
 *   1. the longest exception token, vocabulary word or match of the decimal-number regex that
 *      starts there and ends at a boundary (the end of the chunk, or a change between letter,
 *      digit and other character: "a" is not taken out of "and", "2.5" is taken out of "2.5mg");
 *   2. else a run of letters, with an apostrophe between letters kept ("don't");
 *   3. else a run of digits;
 *   4. else one other character (punctuation, symbol).
 * The default decimal-number regex, digits joined by '.', ',' or ':' between digits, keeps
 * "2.5", "1,000" and the time "10:30" as one token; null leaves numbers as runs of digits.
 * Saved form: "SFGT", boolean + UTF regex, int count + UTF exception tokens (the vocabulary, an
 * object of its own, is not saved).
 */
package anymodal.tools;

import anymodal.Handles;
import anymodal.word.VocabState;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.tools.SfgTokenSequence;
import com.jalmevan.xcalibur.tools.SfgTokenizer;
import com.jalmevan.xcalibur.word.Vocab;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SfgTokenizerNatives {
    static final String DEFAULT_REGEX = "[0-9]+([.,:][0-9]+)*";
    private static final String SAVED = "SFGT";

    private SfgTokenizerNatives() {
    }

    /** The tokenizer's settings. */
    public static final class State {
        final Set<String> exceptions = new LinkedHashSet<>();
        Pattern number = Pattern.compile(DEFAULT_REGEX);
        VocabState vocab;

        boolean isException(String token) {
            return exceptions.contains(token);
        }

        List<String> process(String text) {
            List<String> tokens = new ArrayList<>();
            for (String chunk : text.trim().split("\\s+")) {
                for (int p = 0, e; p < chunk.length(); p = e) {
                    e = p + longestWhole(chunk, p);
                    if (e == p)
                        e = run(chunk, p);
                    tokens.add(chunk.substring(p, e));
                }
            }
            return tokens;
        }

        /** The length of the longest exception token, vocabulary word or number at p ending at a boundary; 0 if none. */
        private int longestWhole(String chunk, int p) {
            int best = 0;
            for (String x : exceptions)
                if (x.length() > best && chunk.startsWith(x, p) && boundary(chunk, p + x.length()))
                    best = x.length();
            for (int e = chunk.length(); vocab != null && e > p + best; e--)
                if (boundary(chunk, e) && vocab.find(chunk.substring(p, e)) >= 0)
                    best = e - p;
            if (number != null) {
                Matcher m = number.matcher(chunk).region(p, chunk.length());
                if (m.lookingAt() && m.end() - p > best && boundary(chunk, m.end()))
                    best = m.end() - p;
            }
            return best;
        }

        /** The end of the letter run, digit run or single character at p. */
        private static int run(String chunk, int p) {
            int e = p + 1;
            if (Character.isLetter(chunk.charAt(p))) {
                while (e < chunk.length() && (Character.isLetter(chunk.charAt(e)) || chunk.charAt(e) == '\''
                        && e + 1 < chunk.length() && Character.isLetter(chunk.charAt(e + 1))))
                    e++;
            } else if (Character.isDigit(chunk.charAt(p))) {
                while (e < chunk.length() && Character.isDigit(chunk.charAt(e)))
                    e++;
            }
            return e;
        }

        private static boolean boundary(String chunk, int e) {
            if (e >= chunk.length())
                return true;
            char a = chunk.charAt(e - 1);
            char b = chunk.charAt(e);
            return !(Character.isLetter(a) && Character.isLetter(b) || Character.isDigit(a) && Character.isDigit(b));
        }

        void save(DataOutputStream out) throws IOException {
            out.write(SAVED.getBytes(StandardCharsets.US_ASCII));
            out.writeBoolean(number != null);
            if (number != null)
                out.writeUTF(number.pattern());
            out.writeInt(exceptions.size());
            for (String x : exceptions)
                out.writeUTF(x);
            out.flush();
        }

        static State load(DataInputStream in) throws IOException {
            byte[] magic = new byte[SAVED.length()];
            in.readFully(magic);
            if (!SAVED.equals(new String(magic, StandardCharsets.US_ASCII)))
                throw new IOException("not a saved SfgTokenizer");
            State s = new State();
            s.number = in.readBoolean() ? Pattern.compile(in.readUTF()) : null;
            for (int n = in.readInt(); n > 0; n--)
                s.exceptions.add(in.readUTF());
            return s;
        }
    }

    static long SfgTokenizer_() {
        return Handles.add(new State());
    }

    static long SfgTokenizer_(ObjectInputStream in) throws IOException {
        return Handles.add(State.load(Handles.get(in)));
    }

    static void addExceptionToken(SfgTokenizer self, String exceptionToken) {
        Handles.<State>get(self).exceptions.add(exceptionToken);
    }

    static String[] getExceptionTokens(SfgTokenizer self) {
        return Handles.<State>get(self).exceptions.toArray(new String[0]);
    }

    static String getDecimalNumberRegex(SfgTokenizer self) {
        Pattern p = Handles.<State>get(self).number;
        return (p == null) ? null : p.pattern();
    }

    static SfgTokenSequence process(SfgTokenizer self, String utterance) {
        return Handles.wrap(SfgTokenSequence.class, new Tokens(Handles.<State>get(self).process(utterance)));
    }

    static void saveObject(SfgTokenizer self, ObjectOutputStream out) throws IOException {
        Handles.<State>get(self).save(Handles.get(out));
    }

    static void setDecimalNumberRegex(SfgTokenizer self, String decimalNumberRegex) {
        Handles.<State>get(self).number = (decimalNumberRegex == null) ? null : Pattern.compile(decimalNumberRegex);
    }

    static void setVocab(SfgTokenizer self, Vocab vocab) {
        Handles.<State>get(self).vocab = Handles.get(vocab);
    }

    /** Exception tokens count from when they are added, so there is nothing to rebuild. */
    static void updateRegexExceptions(SfgTokenizer self) {
    }
}
