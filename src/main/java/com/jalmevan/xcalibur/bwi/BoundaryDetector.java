package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A boosted boundary detector for one label (boosted wrapper induction, Freitag &amp; Kushmerick
 * 2000). It holds a list of weak detectors, each a pair of patterns: the fore pattern is matched
 * against the tokens just before a position, the aft pattern against the tokens just after it.
 * A pattern element is a literal token or a wildcard:
 * <ul>
 * <li>"&lt;*&gt;" any token;</li>
 * <li>"&lt;Cap&gt;" a token starting with an upper case letter;</li>
 * <li>"&lt;Num&gt;" a number: at least one digit, and nothing but digits and "+-.,/:%";</li>
 * <li>"&lt;Punct&gt;" a token without letters or digits;</li>
 * <li>"&lt;CR&gt;" the line break token "&lt;CR&gt;" (the literal token "&lt;CR&gt;" is the same
 * element).</li>
 * </ul>
 * The score of position i is the sum of the confidences of the weak detectors matching at i; the
 * detector reports i when the score is above its bias plus the caller's threshold.
 * <p>
 * Tokens are kept as strings, so the vocabulary is only shared bookkeeping: the detector enters its
 * literal tokens in it.
 */
public class BoundaryDetector implements IBoundaryDetector {
    private final String name_;
    private final WeakDetector[] weak_;
    private final float bias_;
    private IDetectorVocab vocab_;

    /**
     * @param weak the weak detectors; their order is the order the scores are summed in
     */
    BoundaryDetector(String name, IDetectorVocab vocab, WeakDetector[] weak, float bias) {
        name_ = name;
        // Cloned so that later changes to the caller's array cannot change the detector or its
        // summation order.
        weak_ = weak.clone();
        bias_ = bias;
        // Enters the literal tokens in the given vocabulary; a null vocabulary is stored and
        // nothing is entered.
        replaceVocab(vocab);
    }

    @Override
    public String getName() {
        return name_;
    }

    /**
     * One boundary per position whose score is above bias + threshold, the score as confidence.
     */
    @Override
    public IBoundary[] getMatches(IDocument doc, float threshold) {
        // Positions are the gaps between tokens, so there are tokens.length + 1 of them, from
        // before the first token to after the last.
        double[] score = scores(doc.getTokens());
        ArrayList<IBoundary> result = new ArrayList<IBoundary>();

        for (int i = 0; i < score.length; i++) {
            // The test is strict: a score equal to bias + threshold does not fire. With bias +
            // threshold below 0, positions no detector matches (score 0) fire too.
            if (fires(score[i], bias_, threshold))
                result.add(new Boundary(i, name_, (float) score[i]));
        }
        return result.toArray(new IBoundary[result.size()]);
    }

    @Override
    public IDetectorVocab getVocab() {
        return vocab_;
    }

    /**
     * Swaps the vocabulary and enters the literal tokens of the patterns in the new one.
     */
    @Override
    public void replaceVocab(IDetectorVocab vocab) {
        vocab_ = vocab;
        if (vocab == null)
            return;
        for (int i = 0; i < weak_.length; i++) {
            weak_[i].addTokens(vocab);
        }
    }

    /**
     * The XML element that Descriptor reads back, e.g.
     * <pre>
     * &lt;BoundaryDetector class="com.jalmevan.xcalibur.bwi.BoundaryDetector" name="SectionBegin_Exam" vocab="dvocab" bias="0.0"&gt;
     * &lt;WeakDetector class="com.jalmevan.xcalibur.bwi.BoundaryDetector$WeakDetector" fore="&amp;lt;CR&amp;gt;" aft="EXAM" confidence="2.5"/&gt;
     * &lt;/BoundaryDetector&gt;
     * </pre>
     * The text is plain ASCII, whatever the tokens are.
     * @param vocabId the id of the DetectorVocab element the detector is to share
     */
    public String toXmlString(String vocabId) {
        StringBuilder s = new StringBuilder();

        // Float.toString writes the shortest decimal that identifies the float, so bias and
        // confidence are not rounded in the text.
        s.append("<BoundaryDetector class=\"").append(BoundaryDetector.class.getName())
         .append("\" name=\"").append(xmlEscape(name_))
         .append("\" vocab=\"").append(xmlEscape(vocabId))
         .append("\" bias=\"").append(Float.toString(bias_)).append('"');
        // With no weak detectors the element is self-closing.
        if (weak_.length == 0)
            return s.append("/>").toString();
        s.append(">\n");
        for (int i = 0; i < weak_.length; i++) {
            s.append(weak_[i].toXmlString()).append('\n');
        }
        return s.append("</BoundaryDetector>").toString();
    }

    /**
     * The score of every position 0 to tokens.length: the confidences of the matching weak
     * detectors summed in list order.
     */
    double[] scores(String[] tokens) {
        // The extra slot is the position after the last token.
        double[] score = new double[tokens.length + 1];

        // Detector by detector, so each position is summed in list order and the scores repeat bit
        // for bit; float confidences are widened to double.
        for (int w = 0; w < weak_.length; w++) {
            WeakDetector wd = weak_[w];
            for (int i = 0; i < score.length; i++) {
                if (wd.matches(tokens, i))
                    score[i] += wd.confidence_;
            }
        }
        return score;
    }

    /** The one firing rule, shared by getMatches and the bias choice in training. */
    static boolean fires(double score, float bias, float threshold) {
        // Both sides are widened to double, so bias + threshold is not rounded to float. Training
        // picks the bias with this same test, so the chosen bias behaves the same at detection
        // time.
        return score > (double) bias + (double) threshold;
    }

    /**
     * Escapes text for an XML attribute value: the markup characters as entities, anything outside
     * printable ASCII as a character reference. Characters XML cannot hold at all (controls,
     * surrogates) must have been removed before.
     */
    static String xmlEscape(String text) {
        StringBuilder s = new StringBuilder(text.length() + 16);

        for (int i = 0; i < text.length(); ) {
            // Works on code points, so a surrogate pair becomes one reference: U+1F600 gives
            // "&#x1f600;".
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            switch (c) {
                case '&': s.append("&amp;"); break;
                case '<': s.append("&lt;"); break;
                case '>': s.append("&gt;"); break;
                case '"': s.append("&quot;"); break;
                case '\'': s.append("&apos;"); break;
                default:
                    // Tab, newline and carriage return become references too, since an XML parser
                    // turns raw ones in an attribute value into spaces.
                    if (c < 0x20 || c > 0x7e)
                        s.append("&#x").append(Integer.toHexString(c)).append(';');
                    else
                        s.append((char) c);
            }
        }
        return s.toString();
    }

    /**
     * The vocabulary of the descriptor with the given id (StructureDetector's
     * &lt;DetectorVocab id="dvocab"/&gt;, whose class the XCalibur DTD gives).
     */
    static IDetectorVocab resolveVocab(com.jalmevan.xcalibur.xml.Descriptor d, String vocabId)
    throws Throwable {
        com.jalmevan.xcalibur.xml.Descriptor vd = d.getDocument().forName(vocabId);
        if (vd == null)
            throw new InstantiationException("no detector vocabulary '" + vocabId + "'");
        return (IDetectorVocab) vd.getObject(true);
    }

    /**
     * One element of a pattern: a literal token or a wildcard.
     */
    static final class Element {
        static final int LITERAL = 0;
        static final int ANY = 1;
        static final int CAP = 2;
        static final int NUM = 3;
        static final int PUNCT = 4;
        static final int CR = 5;

        /** The wildcard names by kind. */
        static final String[] WILDCARD = {null, "<*>", "<Cap>", "<Num>", "<Punct>", LabelledDocument.CR};

        /**
         * One shared instance per wildcard kind; slot 0, LITERAL, has none. The CR slot's name is
         * LabelledDocument.CR, so the CR token and the CR wildcard are one element.
         */
        private static final Element[] WILDCARD_ELEMENT = {
            null, new Element(ANY, null), new Element(CAP, null), new Element(NUM, null),
            new Element(PUNCT, null), new Element(CR, null),
        };

        final int kind_;
        /** The token of a literal, null for a wildcard. */
        final String token_;

        private Element(int kind, String token) {
            kind_ = kind;
            token_ = token;
        }

        /** The literal element of a token; "&lt;CR&gt;" gives the CR element. */
        static Element literal(String token) {
            // Both spellings of the line break give the same element, so they compare equal and
            // encode to the same word.
            if (token.equals(LabelledDocument.CR))
                return WILDCARD_ELEMENT[CR];
            return new Element(LITERAL, token);
        }

        static Element wildcard(int kind) {
            return WILDCARD_ELEMENT[kind];
        }

        boolean matches(String token) {
            switch (kind_) {
                case LITERAL: return token_.equals(token);
                case ANY: return true;
                case CAP: return isCap(token);
                case NUM: return isNum(token);
                case PUNCT: return isPunct(token);
                // The default is CR: only kinds 0 to 5 are ever built.
                default: return token.equals(LabelledDocument.CR);
            }
        }

        static boolean isCap(String token) {
            // The first code point, so a supplementary upper case letter counts; an empty token
            // never does.
            return !token.isEmpty() && Character.isUpperCase(token.codePointAt(0));
        }

        static boolean isNum(String token) {
            boolean digit = false;

            // Character.isDigit takes any Unicode decimal digit, not only ASCII. "12:30" and "-5%"
            // are numbers; "+" alone (no digit) and "1e5" are not.
            for (int i = 0; i < token.length(); i++) {
                char c = token.charAt(i);
                if (Character.isDigit(c))
                    digit = true;
                else if ("+-.,/:%".indexOf(c) < 0)
                    return false;
            }
            return digit;
        }

        static boolean isPunct(String token) {
            // An empty token has no letters but is still not punctuation.
            if (token.isEmpty())
                return false;
            for (int i = 0; i < token.length(); ) {
                int c = token.codePointAt(i);
                if (Character.isLetterOrDigit(c))
                    return false;
                i += Character.charCount(c);
            }
            return true;
        }

        private static boolean isWildcardName(String s) {
            // Starts at ANY to skip the null name of LITERAL.
            for (int k = ANY; k < WILDCARD.length; k++) {
                if (WILDCARD[k].equals(s))
                    return true;
            }
            return false;
        }

        /**
         * The element as a word of a pattern list (before XML escaping). A wildcard is its name. A
         * literal is its token with '\' written "\\" and characters XML cannot carry (controls,
         * surrogates, U+FFFE, U+FFFF) written "\\uXXXX"; a literal spelt like a wildcard gets a
         * leading '\'.
         */
        String encode() {
            if (kind_ != LITERAL)
                return WILDCARD[kind_];

            StringBuilder s = new StringBuilder();
            // Only a literal spelt exactly like a wildcard name is marked, e.g. "<Cap>" becomes
            // "\<Cap>"; decode sees the backslash and never reads it as the wildcard.
            if (isWildcardName(token_))
                s.append('\\');
            for (int i = 0; i < token_.length(); i++) {
                char c = token_.charAt(i);
                // Doubling the backslash first lets decode tell an escape from a real backslash.
                // Controls include tab and newline, which decode would otherwise split the list
                // at.
                if (c == '\\')
                    s.append("\\\\");
                else if (c < 0x20 || Character.isSurrogate(c) || c == 0xfffe || c == 0xffff)
                    s.append(String.format("\\u%04x", (int) c));
                else
                    s.append(c);
            }
            return s.toString();
        }

        /** Reverses encode. */
        static Element decode(String word) {
            // Wildcard names are recognised only in words without a backslash; any escaped word
            // decodes to a literal.
            if (word.indexOf('\\') < 0) {
                for (int k = ANY; k < WILDCARD.length; k++) {
                    if (WILDCARD[k].equals(word))
                        return WILDCARD_ELEMENT[k];
                }
                return literal(word);
            }

            StringBuilder s = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                // A lone trailing backslash is kept as it is.
                if (c != '\\' || i + 1 >= word.length()) {
                    s.append(c);
                }
                else if (word.charAt(i + 1) == 'u' && i + 5 < word.length()) {
                    s.append((char) Integer.parseInt(word.substring(i + 2, i + 6), 16));
                    i += 5;
                }
                else {
                    // Any other escaped character stands for itself: "\\" gives '\' and "\<" gives
                    // '<'.
                    s.append(word.charAt(++i));
                }
            }
            return literal(s.toString());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Element))
                return false;
            Element e = (Element) o;
            // Compares by kind and token, so samePatterns via Arrays.equals compares pattern
            // contents, and hashCode agrees with it.
            return kind_ == e.kind_ && (token_ == null ? e.token_ == null : token_.equals(e.token_));
        }

        @Override
        public int hashCode() {
            return 31 * kind_ + (token_ == null ? 0 : token_.hashCode());
        }

        @Override
        public String toString() {
            return encode();
        }
    }

    /**
     * One weak detector: the fore pattern must match the tokens ending at a position, the aft
     * pattern the tokens starting there. It is public only so that the XML parser can reach its
     * Descriptor.
     */
    public static final class WeakDetector {
        final Element[] fore_;
        final Element[] aft_;
        final float confidence_;

        WeakDetector(Element[] fore, Element[] aft, float confidence) {
            // Both arrays are cloned, and Elements cannot change, so a built detector is fixed.
            fore_ = fore.clone();
            aft_ = aft.clone();
            confidence_ = confidence;
        }

        /**
         * Whether both patterns match at position pos (0 to tokens.length); a pattern reaching
         * beyond the document does not match.
         */
        boolean matches(String[] tokens, int pos) {
            // The fore pattern covers tokens start to pos - 1, the aft pattern pos to pos + aft -
            // 1. With fore length 2 and aft length 1 at pos 5, tokens 3, 4 and 5 are tested. Empty
            // patterns match at every position.
            int start = pos - fore_.length;
            // At pos = tokens.length only an empty aft pattern can match.
            if (start < 0 || pos + aft_.length > tokens.length)
                return false;
            for (int j = 0; j < fore_.length; j++) {
                if (!fore_[j].matches(tokens[start + j]))
                    return false;
            }
            for (int j = 0; j < aft_.length; j++) {
                if (!aft_[j].matches(tokens[pos + j]))
                    return false;
            }
            return true;
        }

        boolean samePatterns(Element[] fore, Element[] aft) {
            return Arrays.equals(fore_, fore) && Arrays.equals(aft_, aft);
        }

        void addTokens(IDetectorVocab vocab) {
            for (int j = 0; j < fore_.length; j++) {
                // Wildcards are not entered; a literal occurring twice is added twice, and what
                // that does is up to the vocabulary.
                if (fore_[j].kind_ == Element.LITERAL)
                    vocab.add(fore_[j].token_);
            }
            for (int j = 0; j < aft_.length; j++) {
                if (aft_[j].kind_ == Element.LITERAL)
                    vocab.add(aft_[j].token_);
            }
        }

        String toXmlString() {
            // Two layers: pattern encoding, then XML escaping. The pattern's backslash escapes
            // pass XML unchanged because '\' is printable ASCII.
            return "<WeakDetector class=\"" + WeakDetector.class.getName()
                + "\" fore=\"" + xmlEscape(encode(fore_))
                + "\" aft=\"" + xmlEscape(encode(aft_))
                + "\" confidence=\"" + Float.toString(confidence_) + "\"/>";
        }

        private static String encode(Element[] pattern) {
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < pattern.length; j++) {
                // Words are joined by one space; decode splits at any run of white space.
                if (j > 0)
                    s.append(' ');
                s.append(pattern[j].encode());
            }
            return s.toString();
        }

        /** Splits at white space only: tokens may hold commas. */
        private static Element[] decode(String list) {
            // Trimming keeps split from giving an empty first word. An empty or blank list is an
            // empty pattern, which matches everywhere on its side.
            String t = list.trim();
            if (t.isEmpty())
                return new Element[0];
            String[] words = t.split("\\s+");
            Element[] pattern = new Element[words.length];
            for (int j = 0; j < words.length; j++) {
                pattern[j] = Element.decode(words[j]);
            }
            return pattern;
        }

        @Override
        public String toString() {
            return "[" + encode(fore_) + "] | [" + encode(aft_) + "] " + confidence_;
        }

        /**
         * Reads &lt;WeakDetector class="...BoundaryDetector$WeakDetector" fore="..." aft="..."
         * confidence="..."/&gt;; a missing fore or aft is an empty pattern.
         */
        public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
            public Descriptor(String tag, Attributes attr, Node node, Document doc) {
                super(tag, attr, node, doc);
            }

            public Object buildObject(boolean store) throws Throwable {
                Element[] fore = decode(getAttribute("fore", ""));
                Element[] aft = decode(getAttribute("aft", ""));
                float confidence = getFloatAttribute("confidence");

                WeakDetector wd = new WeakDetector(fore, aft, confidence);
                // With store set, the object is recorded on the descriptor.
                if (store)
                    setObject(wd);
                return wd;
            }

            public final Class getType() {
                return WeakDetector.class;
            }
        }
    }

    private static final class Boundary implements IBoundary {
        private final int position_;
        private final String name_;
        private final float confidence_;

        Boundary(int position, String name, float confidence) {
            position_ = position;
            name_ = name;
            confidence_ = confidence;
        }

        @Override
        public int getPosition() {
            return position_;
        }

        @Override
        public String getName() {
            return name_;
        }

        @Override
        public float getConfidence() {
            return confidence_;
        }

        @Override
        public String toString() {
            return name_ + "@" + position_ + ":" + confidence_;
        }
    }

    /**
     * Builds a BoundaryDetector from the element that toXmlString writes: the name (mandatory),
     * the bias (default 0), the vocabulary by id and the weak detectors from the child elements, in
     * document order.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String tag, Attributes attr, Node node, Document doc) {
            super(tag, attr, node, doc);
        }

        public Object buildObject(boolean store) throws Throwable {
            String name = getAttribute("name", true);
            float bias = getFloatAttribute("bias", 0f);
            IDetectorVocab vocab = resolveVocab(this, getAttribute("vocab", false));

            ArrayList<WeakDetector> weak = new ArrayList<WeakDetector>();
            NodeList nodeL = getChildNodes();
            int nodeN = nodeL.getLength();
            for (int i = 0; i < nodeN; i++) {
                // Children are built in document order, which becomes the detector order and so
                // the summation order of the scores.
                Object child = buildNode(nodeL.item(i), null, store);
                // Non-detector children are logged and dropped; null results are skipped without a
                // message.
                if (child instanceof WeakDetector)
                    weak.add((WeakDetector) child);
                else if (child != null)
                    Log.getErr().write("BoundaryDetector '" + name + "': ignoring child "
                                       + child.getClass().getName() + "\n");
            }

            BoundaryDetector bd = new BoundaryDetector(name, vocab,
                weak.toArray(new WeakDetector[weak.size()]), bias);
            if (store)
                setObject(bd);
            return bd;
        }

        public final Class getType() {
            return BoundaryDetector.class;
        }
    }
}
