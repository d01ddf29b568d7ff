/*
 * Stand-in engine (not product code): Decoder, a Viterbi alignment of the frames to the word
 * sequences of the FsmGrammarSet. For each word edge of the grammar's automaton and each pron of
 * the word in the TrellisTree there is a chain of states, one per inst of the pron; each filler
 * word of the trellis has a chain at every word boundary (the start state and the end of each word
 * edge) leading back to it. A path stays in a state for one frame or more (no fixed segmentation),
 * moves on to the chain's next state, or from a chain's last state enters a chain starting where
 * the grammar's epsilon edges lead from the chain's end, at the trellis's lmPenalty (fillerCost for
 * a filler chain); each frame adds the score of the state's inst on it, as the ScoreCache computed
 * it. The best hypothesis is the cheapest path whose last chain reaches the grammar's end state
 * (complete), else the cheapest path (incomplete); label stores its alignment. process takes the
 * frame step itself, so nextFrame has nothing left to do; beams and topN are stored, the search
 * is exhaustive.
 */
package anymodal.decoder;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import anymodal.grammar.FsmGrammarSetNatives.Fsm;
import anymodal.hmm.LabelMapNatives;
import anymodal.hmm.ScoreCacheNatives;
import anymodal.inducer.InstMapState;
import anymodal.lattice.HypoState;
import com.jalmevan.xcalibur.decoder.Decoder;
import com.jalmevan.xcalibur.decoder.TrellisTree;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.hmm.ScoreCache;
import com.jalmevan.xcalibur.lattice.Hypo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DecoderNatives {
    private static final byte STAY = 0, NEXT = 1, ENTER = 2, START = 3;
    private static final double NONE = Double.POSITIVE_INFINITY;

    private DecoderNatives() {
    }

    /** A pass through a pron of a word from grammar state from to state to; its states are first.. */
    private record Chain(String word, boolean filler, int[] insts, int from, int to, int first) {
    }

    /** The state of a Decoder. */
    static final class Search {
        final List<Chain> chains = new ArrayList<>();
        final InstMapState insts;
        /** Per state: its inst, its chain, for a chain's first state the last states it may follow. */
        final int[] inst;
        final int[] chainOf;
        final int[][] entries;
        final float[] entryCost;
        final boolean[] initial;
        final boolean[] last;
        double[] cost;
        /** Per frame and state: the state before on the best path, and how it came (STAY ...). */
        final List<int[]> back = new ArrayList<>();
        final List<byte[]> how = new ArrayList<>();
        int topN;

        Search(TrellisTreeNatives.Trellis trellis, Fsm fsm) {
            insts = trellis.dict.models.insts;
            boolean[][] reach = epsilonClosure(fsm);
            Set<Integer> boundaries = new LinkedHashSet<>(List.of(fsm.start));
            int n = 0;
            for (int q = 0; q < fsm.to.length; q++)
                for (int e = 0; e < fsm.to[q].length; e++) {
                    String w = fsm.words[q][e];
                    if (w == null || !trellis.words.containsKey(w))
                        continue;
                    for (int[] pron : trellis.dict.prons(w)) {
                        chains.add(new Chain(w, trellis.words.get(w), pron, q, fsm.to[q][e], n));
                        n += pron.length;
                    }
                    boundaries.add(fsm.to[q][e]);
                }
            for (int b : boundaries)
                for (Map.Entry<String, Boolean> w : trellis.words.entrySet())
                    for (int[] pron : w.getValue() ? trellis.dict.prons(w.getKey()) : List.<int[]>of()) {
                        chains.add(new Chain(w.getKey(), true, pron, b, b, n));
                        n += pron.length;
                    }
            inst = new int[n];
            chainOf = new int[n];
            entries = new int[n][];
            entryCost = new float[n];
            initial = new boolean[n];
            last = new boolean[n];
            for (int c = 0; c < chains.size(); c++) {
                Chain ch = chains.get(c);
                for (int i = 0; i < ch.insts().length; i++) {
                    inst[ch.first() + i] = ch.insts()[i];
                    chainOf[ch.first() + i] = c;
                }
                entries[ch.first()] = chains.stream().filter(d -> reach[d.to()][ch.from()])
                        .mapToInt(d -> d.first() + d.insts().length - 1).toArray();
                entryCost[ch.first()] = ch.filler() ? trellis.fillerCost : trellis.lmPenalty;
                initial[ch.first()] = reach[fsm.start][ch.from()];
                last[ch.first() + ch.insts().length - 1] = reach[ch.to()][fsm.end];
            }
            cost = new double[n];
        }

        /** reach[a][b]: b is a or follows a over epsilon edges. */
        private static boolean[][] epsilonClosure(Fsm fsm) {
            boolean[][] reach = new boolean[fsm.to.length][fsm.to.length];
            for (int a = 0; a < reach.length; a++) {
                List<Integer> todo = new ArrayList<>(List.of(a));
                reach[a][a] = true;
                while (!todo.isEmpty()) {
                    int q = todo.remove(todo.size() - 1);
                    for (int e = 0; e < fsm.to[q].length; e++)
                        if (fsm.words[q][e] == null && !reach[a][fsm.to[q][e]]) {
                            reach[a][fsm.to[q][e]] = true;
                            todo.add(fsm.to[q][e]);
                        }
                }
            }
            return reach;
        }

        /** Takes one frame, its scores by inst. */
        void step(float[] scores) {
            int n = inst.length;
            double[] next = new double[n];
            int[] b = new int[n];
            byte[] h = new byte[n];
            for (int s = 0; s < n; s++) {
                double best = NONE;
                int p = -1;
                byte k = START;
                if (back.isEmpty()) {
                    best = initial[s] ? entryCost[s] : NONE;
                } else if (entries[s] == null) {
                    best = cost[s];
                    p = s;
                    k = STAY;
                    if (cost[s - 1] < best) {
                        best = cost[s - 1];
                        p = s - 1;
                        k = NEXT;
                    }
                } else {
                    best = cost[s];
                    p = s;
                    k = STAY;
                    for (int q : entries[s])
                        if (cost[q] + entryCost[s] < best) {
                            best = cost[q] + entryCost[s];
                            p = q;
                            k = ENTER;
                        }
                }
                next[s] = best + scores[inst[s]];
                b[s] = p;
                h[s] = k;
            }
            cost = next;
            back.add(b);
            how.add(h);
        }

        /** The cheapest path to a last state of the grammar (complete), else the cheapest path. */
        HypoState hypo() {
            int best = -1, T = back.size();
            for (int s = 0; T > 0 && s < cost.length; s++)
                if (last[s] && cost[s] < NONE && (best < 0 || cost[s] < cost[best]))
                    best = s;
            boolean complete = best >= 0;
            for (int s = 0; T > 0 && !complete && s < cost.length; s++)
                if (cost[s] < NONE && (best < 0 || cost[s] < cost[best]))
                    best = s;
            HypoState hypo = new HypoState(complete);
            if (best < 0)
                return hypo;
            int[] path = new int[T];
            byte[] kind = new byte[T];
            for (int t = T - 1, s = best; t >= 0; t--) {
                path[t] = s;
                kind[t] = how.get(t)[s];
                s = back.get(t)[s];
            }
            List<Integer> starts = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int t = 0, from = 0; t <= T; t++) {
                if (t == T || t > 0 && kind[t] >= ENTER) {
                    Chain c = chains.get(chainOf[path[from]]);
                    hypo.items.add(new HypoState.Item(c.word(), c.filler(), from, t - 1,
                            starts.stream().mapToInt(Integer::intValue).toArray(), names.toArray(new String[0])));
                    starts.clear();
                    names.clear();
                    from = t;
                }
                if (t < T && (t == from || kind[t] == NEXT)) {
                    starts.add(t);
                    names.add(insts.name(inst[path[t]]));
                }
            }
            return hypo;
        }

        /** The last frame through whose one state all paths alive now pass, -1 if none. */
        int lastFinalizedFrame() {
            Set<Integer> alive = new HashSet<>();
            for (int s = 0; !back.isEmpty() && s < cost.length; s++)
                if (cost[s] < NONE)
                    alive.add(s);
            for (int t = back.size() - 1; t >= 0 && !alive.isEmpty(); t--) {
                if (alive.size() == 1)
                    return t;
                Set<Integer> before = new HashSet<>();
                for (int s : alive)
                    before.add(back.get(t)[s]);
                alive = before;
            }
            return -1;
        }
    }

    static long Decoder_(TrellisTree trellisTree, FsmGrammarSet fsm) {
        return Handles.add(new Search(Handles.get(trellisTree), Handles.get(fsm)));
    }

    static void setTopN(Decoder self, int topN) {
        Handles.<Search>get(self).topN = topN;
    }

    static void processRegisteredModels(Decoder self, ScoreCache cache) {
        Search s = Handles.get(self);
        ScoreCacheNatives.Cache c = Handles.get(cache);
        if (c.frame() != s.back.size())
            throw new IllegalStateException("Decoder: frame " + c.frame() + " was scored, frame " + s.back.size()
                    + " is next");
        s.step(c.scores());
    }

    static void process(Decoder self, int t, FeatureFrame frame, ScoreCache cache) {
        ScoreCacheNatives.Cache c = Handles.get(cache);
        c.add(t, Handles.<Values>get(frame).values_);
        c.compute(t);
        processRegisteredModels(self, cache);
    }

    static void nextFrame(Decoder self) {
        // process took the frame step
    }

    static Hypo hypo(Decoder self) {
        return Handles.wrap(Hypo.class, Handles.<Search>get(self).hypo());
    }

    static int getLastFinalizedFrame(Decoder self) {
        return Handles.<Search>get(self).lastFinalizedFrame();
    }

    static void label(Decoder self, String uttId, LabelMap labelMap, ScoreCache cache) {
        HypoState hypo = Handles.<Search>get(self).hypo();
        if (!hypo.complete)
            throw new IllegalStateException("Decoder.label: no complete hypothesis of utterance " + uttId);
        LabelMapNatives.put(labelMap, uttId, hypo);
    }
}
