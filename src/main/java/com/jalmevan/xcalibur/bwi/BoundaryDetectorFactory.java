package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.bwi.BoundaryDetector.Element;
import com.jalmevan.xcalibur.bwi.BoundaryDetector.WeakDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Trains boundary detectors by boosted wrapper induction (Freitag &amp; Kushmerick 2000): AdaBoost
 * with confidence-rated weak detectors that abstain where they do not match.
 * <p>
 * Every position 0 to getTokenN() of every training document is a training event: positive when
 * it is listed under the label, negative otherwise. Each boosting round grows one weak detector
 * from the empty patterns, by up to LOOKAHEAD elements at a time (each a literal token seen at
 * that place or one of the wildcards, prepended to the fore pattern or appended to the aft
 * pattern, at most MAX_FORE and MAX_AFT elements), always taking the extension with the highest
 * sqrt(W+) - sqrt(W-) over the weights of the events it matches, so a context that only pays off
 * as a whole is found; the best detector seen on the way
 * is the round's result. It gets the confidence 0.5 ln((W+ + eps) / (W- + eps)), eps = 1/(2n)
 * for n events; the weights of the positive events it matches are multiplied by exp(-confidence),
 * those of the negative ones by exp(confidence), and all weights renormalised.
 * Training is deterministic.
 */
public class BoundaryDetectorFactory {
    /** The longest fore pattern tried. */
    static final int MAX_FORE = 3;
    /** The longest aft pattern tried. */
    static final int MAX_AFT = 3;
    /** The most elements a pattern is extended by in one step. */
    static final int LOOKAHEAD = 3;

    /** The wildcards tried as extensions; &lt;CR&gt; comes in as the literal line break token. */
    private static final int[] WILDCARD_KINDS = {Element.ANY, Element.CAP, Element.NUM, Element.PUNCT};

    /**
     * Only static methods; no instances.
     */
    private BoundaryDetectorFactory() {
    }

    /**
     * Trains a detector for one label.
     * @param label the label whose positions are the positive events
     * @param train the training documents; the detector takes the vocabulary of the first
     * @param minEvents the fewest positive events a weak detector must match (at least 1)
     * @param maxEvents the most boosting rounds, i.e. the most weak detectors; training stops
     * earlier when no weak detector matching minEvents positive events has W+ &gt; W-
     * @param thresholds the candidate biases; the one with the best F1 on the training documents
     * is kept (the first on ties); none gives bias 0
     */
    public static IBoundaryDetector construct(String label, IDocument[] train, int minEvents,
                                              int maxEvents, float[] thresholds) {
        return train(label, train, minEvents, maxEvents, thresholds);
    }

    /**
     * construct, with the concrete type.
     */
    static BoundaryDetector train(String label, IDocument[] train, int minEvents, int maxEvents,
                                  float[] thresholds)
    throws IllegalArgumentException {
        // An empty set is rejected: the vocabulary is taken from train[0], and eps needs at least
        // one event.
        if (train == null || train.length == 0) {
            throw new IllegalArgumentException("Empty training set");
        }

        // minEvents below 1 is raised to 1, so every weak detector matches at least one positive
        // event.
        Trainer trainer = new Trainer(label, train, Math.max(1, minEvents));
        ArrayList<WeakDetector> weak = new ArrayList<WeakDetector>();

        // maxEvents of 0 or less gives no weak detectors, and every score is 0.
        for (int round = 0; round < maxEvents; round++) {
            Candidate c = trainer.findWeakDetector();
            if (c == null) {
                break;
            }
            // eps keeps the confidence finite when W- is 0. With n = 1000 events, eps = 0.0005, W+
            // = 0.02 and W- = 0 give 0.5 ln(0.0205 / 0.0005) = 0.5 ln 41 ≈ 1.857.
            double conf = 0.5 * Math.log((c.wPos_ + trainer.eps_) / (c.wNeg_ + trainer.eps_));
            // Also stops when the confidence rounds to 0 as a float: the stored detector would add
            // nothing to the scores.
            if (!(conf > 0) || (float) conf == 0f) {
                break;
            }
            // The weights follow the exact double confidence, while the detector stores it as a
            // float.
            trainer.reweight(c, conf);

            // the same patterns found again just add up
            boolean merged = false;
            // At most one entry per pattern pair. Confidences add as floats, so scores equal the
            // separate entries' sum up to rounding.
            for (int i = 0; i < weak.size(); i++) {
                WeakDetector wd = weak.get(i);
                if (wd.samePatterns(c.fore_, c.aft_)) {
                    weak.set(i, new WeakDetector(c.fore_, c.aft_, wd.confidence_ + (float) conf));
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                weak.add(new WeakDetector(c.fore_, c.aft_, (float) conf));
            }
        }

        WeakDetector[] weakA = weak.toArray(new WeakDetector[weak.size()]);
        IDetectorVocab vocab = train[0].getVocab();
        float bias = 0f;

        if (thresholds != null && thresholds.length > 0) {
            // Scores are computed once with bias 0, and every threshold is tested on them.
            // fires(score, t, 0) is the same test a detector with bias t makes at threshold 0.
            BoundaryDetector unbiased = new BoundaryDetector(label, vocab, weakA, 0f);
            double[][] scores = new double[train.length][];
            for (int d = 0; d < train.length; d++) {
                scores[d] = unbiased.scores(train[d].getTokens());
            }
            // -1 is below any F1, so the first threshold is always taken; the strict > keeps the
            // first of equal F1 values.
            double bestF1 = -1;
            for (int t = 0; t < thresholds.length; t++) {
                double f1 = trainer.f1(scores, thresholds[t]);
                if (f1 > bestF1) {
                    bestF1 = f1;
                    bias = thresholds[t];
                }
            }
        }
        return new BoundaryDetector(label, vocab, weakA, bias);
    }

    /** A weak detector under construction with the weights of the events it matches. */
    private static final class Candidate {
        final Element[] fore_;
        final Element[] aft_;
        /**
         * Event indices in ascending order: the root lists all of them, and restrict keeps their
         * order.
         */
        final int[] matched_;
        final double wPos_;
        final double wNeg_;
        final int nPos_;

        Candidate(Element[] fore, Element[] aft, int[] matched, double wPos, double wNeg, int nPos) {
            fore_ = fore;
            aft_ = aft;
            matched_ = matched;
            wPos_ = wPos;
            wNeg_ = wNeg;
            nPos_ = nPos;
        }

        /**
         * The search ranks candidates by this. W+ = 0.04 and W- = 0.01 give 0.2 - 0.1 = 0.1.
         */
        double score() {
            return Math.sqrt(wPos_) - Math.sqrt(wNeg_);
        }
    }

    /**
     * The events of the training documents, their AdaBoost weights and the token tables the
     * search counts over.
     */
    private static final class Trainer {
        private final int minPos_;
        /** Token ids per document, ids local to training. */
        private final int[][] tokens_;
        /** Per token id: whether each element kind matches it (indexed by Element kind). */
        private final boolean[][] kindMatch_;
        private final String[] tokenText_;
        private final int crId_;

        /** Per event: document, position, positive or not, weight. */
        private final int[] evDoc_;
        private final int[] evPos_;
        private final boolean[] evLabel_;
        private final double[] weight_;
        final double eps_;

        // scratch tables of the search, one slot per token id
        private final int[] accN_;
        private final int[] accPosN_;

        Trainer(String label, IDocument[] train, int minPos) {
            minPos_ = minPos;

            // Ids are assigned in first-seen order across the documents. The HashMap serves only
            // for lookup, so its iteration order never affects training.
            HashMap<String, Integer> ids = new HashMap<String, Integer>();
            ArrayList<String> text = new ArrayList<String>();
            tokens_ = new int[train.length][];
            int eventN = 0;
            for (int d = 0; d < train.length; d++) {
                String[] tok = train[d].getTokens();
                tokens_[d] = new int[tok.length];
                for (int i = 0; i < tok.length; i++) {
                    Integer id = ids.get(tok[i]);
                    if (id == null) {
                        id = text.size();
                        ids.put(tok[i], id);
                        text.add(tok[i]);
                    }
                    tokens_[d][i] = id;
                }
                // One event per position: tokens + 1 per document.
                eventN += tok.length + 1;
            }
            tokenText_ = text.toArray(new String[text.size()]);
            Integer cr = ids.get(LabelledDocument.CR);
            // -1 when the line break token never occurs; no token has that id, so CR then matches
            // nothing.
            crId_ = (cr == null) ? -1 : cr;

            // The character tests run once per distinct token, not once per event and step; the
            // LITERAL slot stays false and unused.
            kindMatch_ = new boolean[tokenText_.length][];
            for (int t = 0; t < tokenText_.length; t++) {
                kindMatch_[t] = new boolean[Element.CR + 1];
                for (int k = Element.ANY; k <= Element.CR; k++) {
                    kindMatch_[t][k] = Element.wildcard(k).matches(tokenText_[t]);
                }
            }

            evDoc_ = new int[eventN];
            evPos_ = new int[eventN];
            evLabel_ = new boolean[eventN];
            weight_ = new double[eventN];
            int e = 0;
            for (int d = 0; d < train.length; d++) {
                int posN = tokens_[d].length + 1;
                boolean[] positive = new boolean[posN];
                int[] labels = train[d].getLabels(label);
                for (int j = 0; j < labels.length; j++) {
                    // Labels outside 0 to tokens.length are ignored, and a duplicate label marks
                    // its position once.
                    if (labels[j] >= 0 && labels[j] < posN) {
                        positive[labels[j]] = true;
                    }
                }
                for (int p = 0; p < posN; p++, e++) {
                    evDoc_[e] = d;
                    evPos_[e] = p;
                    evLabel_[e] = positive[p];
                    // Uniform start weights summing to 1.
                    weight_[e] = 1.0 / eventN;
                }
            }
            // E.g. 1000 events give eps = 0.0005.
            eps_ = 1.0 / (2.0 * eventN);

            // These tables are all zero between calls; extensions zeroes every slot it touches.
            accN_ = new int[tokenText_.length];
            accPosN_ = new int[tokenText_.length];
        }

        /**
         * The search of one round; null when no detector is useful (W+ &gt; W- and at least
         * minPos_ positive events).
         */
        Candidate findWeakDetector() {
            int[] all = new int[evDoc_.length];
            for (int e = 0; e < all.length; e++) {
                all[e] = e;
            }
            Candidate cur = measure(new Element[0], new Element[0], all);
            // best starts empty and is set only from extensions, so the empty detector, which
            // matches every event, is never returned.
            Candidate best = null;

            // Each step commits to the best extension even if it scores below cur, and best keeps
            // the top score seen. So the walk can cross weaker partial patterns, and it goes on
            // until both sides are full or no extension has minPos_ positives.
            while (cur.fore_.length < MAX_FORE || cur.aft_.length < MAX_AFT) {
                Candidate next = bestExtension(cur, true, null, LOOKAHEAD);
                // The fore result is the bar the aft side must strictly beat, so on equal scores
                // the fore extension is taken.
                next = bestExtension(cur, false, next, LOOKAHEAD);
                if (next == null) {
                    break;
                }
                cur = next;
                if (best == null || cur.score() > best.score()) {
                    best = cur;
                }
            }
            // The W+ > W- test keeps the confidence from the caller's formula positive.
            if (best == null || best.nPos_ < minPos_ || !(best.wPos_ > best.wNeg_)) {
                return null;
            }
            return best;
        }

        /**
         * The best extension of cur on one side by one to LOOKAHEAD elements, each step with at
         * least minPos_ positive events, or prev when none beats it. Shorter extensions are tried
         * before the longer ones they start, wildcards before literals and literals in the order
         * they are met; the first of equal scores wins.
         */
        private Candidate bestExtension(Candidate cur, boolean fore, Candidate prev, int depth) {
            int length = fore ? cur.fore_.length : cur.aft_.length;
            // depth bounds the lookahead; the length caps apply at every depth.
            if (depth == 0 || length >= (fore ? MAX_FORE : MAX_AFT)) {
                return prev;
            }
            Candidate best = prev;
            for (Candidate c : extensions(cur, fore)) {
                if (best == null || c.score() > best.score()) {
                    best = c;
                }
                best = bestExtension(c, fore, best, depth - 1);
            }
            return best;
        }

        /** The one-element extensions of cur on one side with at least minPos_ positive events. */
        private ArrayList<Candidate> extensions(Candidate cur, boolean fore) {
            // Position of the new element relative to the event. Fore of length 2 gives -3, just
            // before the current fore pattern; aft of length 2 gives 2.
            int offset = fore ? -cur.fore_.length - 1 : cur.aft_.length;
            int[] matched = cur.matched_;
            int[] wildN = new int[Element.CR + 1];
            // Distinct tokens seen cannot exceed either the matched events or the token ids.
            int[] seen = new int[Math.min(matched.length, tokenText_.length)];
            int seenN = 0;

            for (int m = 0; m < matched.length; m++) {
                int e = matched[m];
                int[] tok = tokens_[evDoc_[e]];
                int at = evPos_[e] + offset;
                // An event where the longer pattern would leave the document cannot match it, so
                // it adds no counts.
                if (at < 0 || at >= tok.length) {
                    continue;
                }
                int t = tok[at];
                boolean pos = evLabel_[e];
                // accN_ only marks the first sighting; the choice rests on accPosN_.
                if (accN_[t] == 0) {
                    seen[seenN++] = t;
                }
                accN_[t]++;
                for (int k = 0; k < WILDCARD_KINDS.length; k++) {
                    // Wildcards are counted on positive events only, since only the positive count
                    // is tested. CR is not among WILDCARD_KINDS; the line break token comes in as
                    // a literal, which literal() turns into the CR element.
                    if (pos && kindMatch_[t][WILDCARD_KINDS[k]]) {
                        wildN[WILDCARD_KINDS[k]]++;
                    }
                }
                if (pos) {
                    accPosN_[t]++;
                }
            }

            ArrayList<Element> elements = new ArrayList<Element>();
            for (int k = 0; k < WILDCARD_KINDS.length; k++) {
                if (wildN[WILDCARD_KINDS[k]] >= minPos_) {
                    elements.add(Element.wildcard(WILDCARD_KINDS[k]));
                }
            }
            // Literals come in first-seen order over the ascending events, which fixes the tie
            // breaks.
            for (int j = 0; j < seenN; j++) {
                int t = seen[j];
                if (accPosN_[t] >= minPos_) {
                    elements.add(Element.literal(tokenText_[t]));
                }
                // Every touched slot is zeroed, those below minPos_ too, to keep the all-zero rule
                // for the next call.
                accN_[t] = 0;
                accPosN_[t] = 0;
            }

            ArrayList<Candidate> result = new ArrayList<Candidate>();
            for (Element el : elements) {
                Element[] foreP = cur.fore_;
                Element[] aftP = cur.aft_;
                if (fore) {
                    // Prepending makes the new element the farthest from the position, matching
                    // the offset used for it.
                    foreP = new Element[cur.fore_.length + 1];
                    foreP[0] = el;
                    System.arraycopy(cur.fore_, 0, foreP, 1, cur.fore_.length);
                }
                else {
                    aftP = Arrays.copyOf(cur.aft_, cur.aft_.length + 1);
                    aftP[cur.aft_.length] = el;
                }
                result.add(restrict(cur, foreP, aftP, offset, el));
            }
            return result;
        }

        /** cur restricted to the events whose token at offset matches the new element. */
        private Candidate restrict(Candidate cur, Element[] fore, Element[] aft, int offset, Element el) {
            int[] matched = cur.matched_;
            int[] kept = new int[matched.length];
            int keptN = 0;
            for (int m = 0; m < matched.length; m++) {
                int e = matched[m];
                int[] tok = tokens_[evDoc_[e]];
                int at = evPos_[e] + offset;
                if (at >= 0 && at < tok.length && elementMatches(el, tok[at])) {
                    kept[keptN++] = e;
                }
            }
            return measure(fore, aft, Arrays.copyOf(kept, keptN));
        }

        private boolean elementMatches(Element el, int t) {
            if (el.kind_ == Element.LITERAL) {
                return el.token_.equals(tokenText_[t]);
            }
            if (el.kind_ == Element.CR) {
                // CR compares by id; crId_ -1 matches nothing.
                return t == crId_;
            }
            return kindMatch_[t][el.kind_];
        }

        private Candidate measure(Element[] fore, Element[] aft, int[] matched) {
            double wPos = 0;
            double wNeg = 0;
            int nPos = 0;
            for (int m = 0; m < matched.length; m++) {
                int e = matched[m];
                if (evLabel_[e]) {
                    wPos += weight_[e];
                    nPos++;
                }
                else {
                    wNeg += weight_[e];
                }
            }
            return new Candidate(fore, aft, matched, wPos, wNeg, nPos);
        }

        /**
         * AdaBoost update for an abstaining weak detector of the given confidence, then
         * normalisation to a sum of 1.
         */
        void reweight(Candidate c, double conf) {
            double up = Math.exp(conf);
            double down = Math.exp(-conf);
            int[] matched = c.matched_;
            for (int m = 0; m < matched.length; m++) {
                int e = matched[m];
                // Matched positives shrink and matched negatives grow; unmatched events are left
                // alone (the detector abstains) until normalisation.
                weight_[e] *= evLabel_[e] ? down : up;
            }
            // All weights stay positive, so the sum is above 0 and the division is defined.
            double sum = 0;
            for (int e = 0; e < weight_.length; e++) {
                sum += weight_[e];
            }
            for (int e = 0; e < weight_.length; e++) {
                weight_[e] /= sum;
            }
        }

        /**
         * F1 over all events of the detector firing at bias: 2tp / (2tp + fp + fn), 1 when there
         * is nothing to find and nothing is found.
         */
        double f1(double[][] scores, float bias) {
            long tp = 0;
            long fp = 0;
            long fn = 0;
            for (int e = 0; e < evDoc_.length; e++) {
                // The candidate bias is tested at threshold 0, as a detector with that bias would
                // fire.
                boolean fired = BoundaryDetector.fires(scores[evDoc_[e]][evPos_[e]], bias, 0f);
                if (fired && evLabel_[e]) {
                    tp++;
                }
                else if (fired) {
                    fp++;
                }
                else if (evLabel_[e]) {
                    fn++;
                }
            }
            long denom = 2 * tp + fp + fn;
            // denom is 0 only with no positive events and nothing fired, which counts as a perfect
            // 1.
            return (denom == 0) ? 1.0 : (2.0 * tp) / denom;
        }
    }
}
