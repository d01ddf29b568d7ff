/*
 * Stand-in engine (not product code): TokenSequenceAlignment, the span [begin, end) of target
 * tokens that each source token is aligned to (an empty span for a token without one), and a cost.
 * - (source): the identity alignment: the target is the source, token i spans [i, i + 1).
 * - (source, target): the spans of a least-edit (Levenshtein) alignment of the tokens' texts; a
 *   target token inserted there joins the span of the source token before it (of the first one
 *   at the start).
 * - (source, target, begins, ends): the spans given.
 * The cost of a built alignment or a subseq is the number of edits its spans imply: 1 per source
 * token with an empty span, per target token of a span beyond its first, per non-empty span
 * holding no token equal to the source token, and per target token in no span; setCost replaces it.
 * isIdentity(i) is begin(i) == i and end(i) == i + 1; makeIdentity(i) sets that.
 * append concatenates the sources and the targets (into new sequences), shifting the appended
 * spans past this target and adding the costs; copy shares the source and target; subseq(start,
 * end) holds source tokens start..end-1 and the target tokens their spans cover (new sequences).
 * saveObject writes, through the stream's DataOutputStream: "TokenSequenceAlignment", the format
 * version (getTokenSequenceVersion: 1, or that of the file an alignment was loaded from), the
 * source tokens (count, texts), whether the target is the source, the target tokens unless it is,
 * the begins and ends, the cost. An alignment loaded back refers to the sequences with those
 * tokens that alignments already refer to, if there are (as equals compares sequences as engine
 * objects), and to new TokenSequences otherwise.
 */
package anymodal.tools;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.tools.TokenSequence;
import com.jalmevan.xcalibur.tools.TokenSequenceAlignment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TokenSequenceAlignmentNatives {
    private static final String MAGIC = "TokenSequenceAlignment";
    private static final int VERSION = 1;

    /** The sequences alignments refer to, with their wrapper classes. */
    private static final Map<Tokens, Class<? extends TokenSequence>> known_ = new WeakHashMap<>();

    /** The state of a TokenSequenceAlignment. */
    static final class Alignment {
        Tokens source;
        Tokens target;
        int[] begins;
        int[] ends;
        float cost;
        final int version;

        Alignment(Tokens source, Tokens target, int[] begins, int[] ends, int version) {
            if (begins.length != source.tokens.size() || ends.length != source.tokens.size())
                throw new IllegalArgumentException("begins and ends need one value per source token");
            this.source = source;
            this.target = target;
            this.begins = begins;
            this.ends = ends;
            this.version = version;
            cost = spanCost(this);
        }
    }

    private TokenSequenceAlignmentNatives() {
    }

    private static Tokens known(TokenSequence s) {
        Tokens t = Handles.get(s);
        synchronized (known_) {
            known_.putIfAbsent(t, s.getClass());
        }
        return t;
    }

    private static TokenSequence wrap(Tokens t) {
        return Handles.wrap(typeOf(t), t);
    }

    private static Class<? extends TokenSequence> typeOf(Tokens t) {
        synchronized (known_) {
            return known_.getOrDefault(t, TokenSequence.class);
        }
    }

    /** A known sequence of these tokens other than not, else a new one. */
    private static Tokens shared(List<String> tokens, Tokens not) {
        synchronized (known_) {
            for (Tokens t : known_.keySet())
                if (t != not && t.tokens.equals(tokens))
                    return t;
            Tokens t = new Tokens(tokens);
            known_.put(t, TokenSequence.class);
            return t;
        }
    }

    private static Tokens fresh(List<String> tokens, Class<? extends TokenSequence> type) {
        Tokens t = new Tokens(tokens);
        synchronized (known_) {
            known_.put(t, type);
        }
        return t;
    }

    static float spanCost(Alignment a) {
        List<String> src = a.source.tokens;
        List<String> trg = a.target.tokens;
        boolean[] covered = new boolean[trg.size()];
        int cost = 0;
        for (int i = 0; i < src.size(); i++) {
            int b = Math.max(0, a.begins[i]);
            int e = Math.min(trg.size(), a.ends[i]);
            if (e <= b) {
                cost++;
                continue;
            }
            cost += e - b - 1;
            if (!trg.subList(b, e).contains(src.get(i)))
                cost++;
            for (int j = b; j < e; j++)
                covered[j] = true;
        }
        for (boolean c : covered)
            if (!c)
                cost++;
        return cost;
    }

    static long TokenSequenceAlignment_(ObjectInputStream is) throws IOException {
        DataInputStream in = Handles.get(is);
        if (!in.readUTF().equals(MAGIC))
            throw new IOException("not a saved TokenSequenceAlignment");
        int version = in.readInt();
        Tokens source = shared(readTokens(in), null);
        Tokens target = in.readBoolean() ? source : shared(readTokens(in), source);
        int n = source.tokens.size();
        int[] begins = new int[n];
        int[] ends = new int[n];
        for (int i = 0; i < n; i++) {
            begins[i] = in.readInt();
            ends[i] = in.readInt();
        }
        Alignment a = new Alignment(source, target, begins, ends, version);
        a.cost = in.readFloat();
        return Handles.add(a);
    }

    private static List<String> readTokens(DataInputStream in) throws IOException {
        List<String> tokens = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--)
            tokens.add(in.readUTF());
        return tokens;
    }

    static long TokenSequenceAlignment_(TokenSequence source) {
        Tokens s = known(source);
        int n = s.tokens.size();
        int[] begins = new int[n];
        int[] ends = new int[n];
        for (int i = 0; i < n; i++) {
            begins[i] = i;
            ends[i] = i + 1;
        }
        return Handles.add(new Alignment(s, s, begins, ends, VERSION));
    }

    static long TokenSequenceAlignment_(TokenSequence source, TokenSequence target) {
        Tokens s = known(source);
        Tokens t = known(target);
        List<String> a = s.tokens;
        List<String> b = t.tokens;
        int n = a.size();
        int m = b.size();
        int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++)
            for (int j = 0; j <= m; j++)
                d[i][j] = (i == 0 || j == 0) ? i + j
                        : Math.min(d[i - 1][j - 1] + (a.get(i - 1).equals(b.get(j - 1)) ? 0 : 1),
                                Math.min(d[i - 1][j], d[i][j - 1]) + 1);
        // trace back the edits (a source index, a target index or both per edit), then lay out the spans
        List<int[]> edits = new ArrayList<>();
        for (int i = n, j = m; i > 0 || j > 0; ) {
            if (i > 0 && j > 0 && d[i][j] == d[i - 1][j - 1] + (a.get(i - 1).equals(b.get(j - 1)) ? 0 : 1))
                edits.add(0, new int[] {--i, --j});
            else if (i > 0 && d[i][j] == d[i - 1][j] + 1)
                edits.add(0, new int[] {--i, -1});
            else
                edits.add(0, new int[] {-1, --j});
        }
        int[] begins = new int[n];
        int[] ends = new int[n];
        int last = -1;
        int j = 0;
        boolean leading = false;
        for (int[] e : edits) {
            if (e[0] >= 0) {
                last = e[0];
                begins[last] = j;
                ends[last] = (e[1] >= 0) ? ++j : j;
            } else {
                j++;
                if (last >= 0)
                    ends[last] = j;
                else
                    leading = true;
            }
        }
        if (leading && n > 0)
            begins[0] = 0;
        return Handles.add(new Alignment(s, t, begins, ends, VERSION));
    }

    static long TokenSequenceAlignment_(TokenSequence source, TokenSequence target, int[] begins, int[] ends) {
        return Handles.add(new Alignment(known(source), known(target), begins.clone(), ends.clone(), VERSION));
    }

    static void append(TokenSequenceAlignment self, TokenSequenceAlignment tokenSeqAlign) {
        Alignment a = Handles.get(self);
        Alignment o = Handles.get(tokenSeqAlign);
        int shift = a.target.tokens.size();
        int n = a.begins.length;
        List<String> src = new ArrayList<>(a.source.tokens);
        src.addAll(o.source.tokens);
        List<String> trg = new ArrayList<>(a.target.tokens);
        trg.addAll(o.target.tokens);
        int[] begins = Arrays.copyOf(a.begins, n + o.begins.length);
        int[] ends = Arrays.copyOf(a.ends, n + o.ends.length);
        for (int i = 0; i < o.begins.length; i++) {
            begins[n + i] = o.begins[i] + shift;
            ends[n + i] = o.ends[i] + shift;
        }
        boolean targetIsSource = a.source == a.target && o.source == o.target;
        Tokens s = fresh(src, typeOf(a.source));
        a.target = targetIsSource ? s : fresh(trg, typeOf(a.target));
        a.source = s;
        a.begins = begins;
        a.ends = ends;
        a.cost += o.cost;
    }

    static TokenSequenceAlignment copy(TokenSequenceAlignment self) {
        Alignment a = Handles.get(self);
        Alignment c = new Alignment(a.source, a.target, a.begins.clone(), a.ends.clone(), a.version);
        c.cost = a.cost;
        return Handles.wrap(TokenSequenceAlignment.class, c);
    }

    static int getBegin(TokenSequenceAlignment self, int i) {
        return Handles.<Alignment>get(self).begins[i];
    }

    static float getCost(TokenSequenceAlignment self) {
        return Handles.<Alignment>get(self).cost;
    }

    static int getEnd(TokenSequenceAlignment self, int i) {
        return Handles.<Alignment>get(self).ends[i];
    }

    static TokenSequence getSource(TokenSequenceAlignment self) {
        return wrap(Handles.<Alignment>get(self).source);
    }

    static TokenSequence getTarget(TokenSequenceAlignment self) {
        return wrap(Handles.<Alignment>get(self).target);
    }

    static int getTokenSequenceVersion(TokenSequenceAlignment self) {
        return Handles.<Alignment>get(self).version;
    }

    static boolean isIdentity(TokenSequenceAlignment self, int i) {
        Alignment a = Handles.get(self);
        return a.begins[i] == i && a.ends[i] == i + 1;
    }

    static void makeIdentity(TokenSequenceAlignment self, int i) {
        Alignment a = Handles.get(self);
        a.begins[i] = i;
        a.ends[i] = i + 1;
    }

    static void saveObject(TokenSequenceAlignment self, ObjectOutputStream os) throws IOException {
        DataOutputStream out = Handles.get(os);
        Alignment a = Handles.get(self);
        out.writeUTF(MAGIC);
        out.writeInt(a.version);
        writeTokens(out, a.source.tokens);
        out.writeBoolean(a.target == a.source);
        if (a.target != a.source)
            writeTokens(out, a.target.tokens);
        for (int i = 0; i < a.begins.length; i++) {
            out.writeInt(a.begins[i]);
            out.writeInt(a.ends[i]);
        }
        out.writeFloat(a.cost);
    }

    private static void writeTokens(DataOutputStream out, List<String> tokens) throws IOException {
        out.writeInt(tokens.size());
        for (String t : tokens)
            out.writeUTF(t);
    }

    static void setBegin(TokenSequenceAlignment self, int i, int begin) {
        Handles.<Alignment>get(self).begins[i] = begin;
    }

    static void setCost(TokenSequenceAlignment self, float cost) {
        Handles.<Alignment>get(self).cost = cost;
    }

    static void setEnd(TokenSequenceAlignment self, int i, int end) {
        Handles.<Alignment>get(self).ends[i] = end;
    }

    static TokenSequenceAlignment subseq(TokenSequenceAlignment self, int start, int end) {
        Alignment a = Handles.get(self);
        List<String> src = a.source.tokens.subList(start, end);
        int tb = Integer.MAX_VALUE;
        int te = Integer.MIN_VALUE;
        for (int i = start; i < end; i++) {
            if (a.ends[i] > a.begins[i]) {
                tb = Math.min(tb, a.begins[i]);
                te = Math.max(te, a.ends[i]);
            }
        }
        if (tb > te)
            tb = te = (start < a.begins.length) ? a.begins[start] : a.target.tokens.size();
        List<String> trg = a.target.tokens.subList(tb, te);
        int[] begins = new int[end - start];
        int[] ends = new int[end - start];
        for (int i = start; i < end; i++) {
            begins[i - start] = Math.max(0, Math.min(te, a.begins[i]) - tb);
            ends[i - start] = Math.max(0, Math.min(te, a.ends[i]) - tb);
        }
        return Handles.wrap(TokenSequenceAlignment.class, new Alignment(fresh(src, typeOf(a.source)),
                fresh(trg, typeOf(a.target)), begins, ends, a.version));
    }
}
