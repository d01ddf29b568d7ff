/*
 * Stand-in engine (not product code): parsing with rule grammars. The start rules are compiled
 * into a finite automaton whose epsilon edges open and close the parts of the parse tree (rule
 * references, sequences, tags); the best path through a weighted token graph and the automaton
 * is found layer by layer over the graph's states (Dijkstra inside a layer). Graph symbols the
 * grammar does not take may be deleted and grammar symbols the graph lacks inserted, where the
 * parser has a penalty for them; an annotated parse marks them with the tags "<inserted/>" and
 * "<deleted> symbol </deleted>".
 */
package anymodal.grammar;

import anymodal.Handles;
import anymodal.word.VocabState;
import com.jalmevan.xcalibur.grammar.RuleParse;
import com.talmezo.grammar.IRuleParse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

public final class Parsing {
    private Parsing() {
    }

    /** A weighted token graph (FsmGraph) over a word table (VocabBase); its arcs lead from lower to higher state numbers. */
    public static final class Graph {
        final VocabState vocab;
        final TreeMap<Integer, List<Arc>> arcs = new TreeMap<>();
        final Map<Integer, Float> finals = new HashMap<>();
        int initial;

        public Graph(Object vocab) {
            this.vocab = (VocabState) vocab;
        }

        public void put(int from, String symbol, float cost, int to) {
            if (to <= from)
                throw new IllegalArgumentException("arc from " + from + " back to " + to);
            vocab.add(symbol);
            arcs.computeIfAbsent(from, k -> new ArrayList<>()).add(new Arc(symbol, cost, to));
            arcs.computeIfAbsent(to, k -> new ArrayList<>());
        }

        public void setCost(int state, float cost) {
            finals.put(state, cost);
            arcs.computeIfAbsent(state, k -> new ArrayList<>());
        }

        public void setInitial(int state) {
            initial = state;
            arcs.computeIfAbsent(state, k -> new ArrayList<>());
        }
    }

    record Arc(String symbol, float cost, int to) {
    }

    /** A robust graph parser (IParser). */
    public static final class Parser {
        final VocabState vocab = new VocabState();
        final Map<String, Integer> insertion = new HashMap<>();
        final Map<String, Integer> deletion = new HashMap<>();
        Grammar.Set_ grammars;
        boolean annotate;
        boolean active = true;

        public Object vocab() {
            return vocab;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setAnnotateParse(boolean annotate) {
            this.annotate = annotate;
        }

        public void setDeletionPenalty(String symbol, int penalty) {
            deletion.put(symbol, penalty);
        }

        public void setGrammarSet(Object grammars) {
            this.grammars = (Grammar.Set_) grammars;
        }

        public void setInsertionPenalty(String symbol, int penalty) {
            insertion.put(symbol, penalty);
        }

        /** The best parse of the graph by a public rule of a top-level grammar, null if none. */
        public IRuleParse parse(Graph graph) {
            if (!active || grammars == null)
                return null;
            return wrap(best(new Automaton(grammars, startRules(grammars, null)), graph, insertion, deletion, annotate));
        }
    }

    /** The start rules of a CompactGrammarParser (CompactGrammarParserConfig). */
    public static final class Config {
        final Grammar.Set_ grammars;
        final Set<String> rules = new LinkedHashSet<>();

        public Config(Object grammars) {
            this.grammars = (Grammar.Set_) grammars;
            rules.addAll(startRules(this.grammars, this.grammars.topLevel));
        }

        public void makeAllRulesTopLevel(boolean topLevel) {
            rules.clear();
            if (topLevel)
                rules.addAll(startRules(grammars, grammars.grammars.keySet()));
        }

        public void makeGrammarTopLevel(String grammarName, boolean topLevel) {
            List<String> of = startRules(grammars, Set.of(grammarName));
            if (topLevel)
                rules.addAll(of);
            else
                rules.removeAll(of);
        }

        public void makeRuleTopLevel(String ruleName, boolean topLevel) {
            if (topLevel)
                rules.add(ruleName);
            else
                rules.remove(ruleName);
        }

        /** The parse of the tokens by one of the start rules, null if none parses them. */
        public IRuleParse parse(String[] tokens) {
            Graph g = new Graph(new VocabState());
            g.setInitial(0);
            for (int i = 0; i < tokens.length; i++)
                g.put(i, tokens[i], 0, i + 1);
            g.setCost(tokens.length, 0);
            return wrap(best(new Automaton(grammars, new ArrayList<>(rules)), g, Map.of(), Map.of(), false));
        }
    }

    /** The fully qualified public rules of the named grammars (of the top-level ones for null). */
    static List<String> startRules(Grammar.Set_ set, Set<String> grammarNames) {
        List<String> rules = new ArrayList<>();
        for (Grammar g : set.grammars.values())
            if ((grammarNames == null ? set.topLevel : grammarNames).contains(g.name))
                g.rules.forEach((n, d) -> {
                    if (d.isPublic)
                        rules.add(g.name + "." + n);
                });
        return rules;
    }

    private static IRuleParse wrap(Object parse) {
        return (parse == null) ? null : Handles.wrap(RuleParse.class, parse);
    }

    /** The parts of the tree that automaton edges open and close. */
    private enum Kind { NAME, SEQ, TAG, CLOSE }

    /** An automaton edge: a symbol, or an epsilon edge with an optional tree mark. */
    record Edge(int to, String symbol, Kind mark, Object payload) {
    }

    static final class Automaton {
        final List<List<Edge>> edges = new ArrayList<>();
        final Grammar.Set_ set;
        final int start;
        final int end;

        Automaton(Grammar.Set_ set, List<String> startRules) {
            this.set = set;
            start = state();
            end = state();
            for (String r : startRules) {
                Rules.Name n = Rules.Name.parse(r);
                Grammar g = set.grammars.get(n.grammarName());
                if (g != null && g.rules.containsKey(n.rule))
                    edge(reference(n, g, start, new ArrayDeque<>()), end, null, null, null);
            }
        }

        int state() {
            edges.add(new ArrayList<>());
            return edges.size() - 1;
        }

        void edge(int from, int to, String symbol, Kind mark, Object payload) {
            edges.get(from).add(new Edge(to, symbol, mark, payload));
        }

        /** The automaton of rule r of grammar g from state from; gives its end state. */
        int build(Object r, Grammar g, int from, Deque<String> active) {
            if (r instanceof Rules.Token) {
                int s = state();
                edge(from, s, ((Rules.Token) r).text, null, null);
                return s;
            }
            if (r instanceof Rules.Name) {
                Rules.Name n = (Rules.Name) r;
                if (n.grammar == null && n.rule.equals("NULL"))
                    return from;
                Rules.Name full = g.resolve(n, set);
                if (full == null || n.rule.equals("VOID"))
                    return state(); // nothing leads there
                return reference(full, set.grammars.get(full.grammarName()), from, active);
            }
            if (r instanceof Rules.Tag)
                return wrapped(Kind.TAG, ((Rules.Tag) r).tag, new Object[] { ((Rules.Tag) r).rule }, g, from, active);
            if (r instanceof Rules.Seq)
                return wrapped(Kind.SEQ, null, ((Rules.Seq) r).rules, g, from, active);
            if (r instanceof Rules.Alt) {
                int e = state();
                for (Object a : ((Rules.Alt) r).rules) {
                    int s = state();
                    edge(from, s, null, null, null);
                    edge(build(a, g, s, active), e, null, null, null);
                }
                return e;
            }
            Rules.Count c = (Rules.Count) r;
            if (c.count == Rules.OPTIONAL) {
                int s = state();
                edge(from, s, null, null, null);
                int e = build(c.rule, g, s, active);
                edge(from, e, null, null, null);
                return e;
            }
            int open = state();
            edge(from, open, null, Kind.SEQ, null);
            int loop = state();
            edge(open, loop, null, null, null);
            int body = build(c.rule, g, loop, active);
            edge(body, loop, null, null, null);
            int exit = state();
            edge(c.count == Rules.ZERO_OR_MORE ? loop : body, exit, null, null, null);
            int close = state();
            edge(exit, close, null, Kind.CLOSE, null);
            return close;
        }

        private int reference(Rules.Name full, Grammar g, int from, Deque<String> active) {
            // A rule that reaches itself again while it is being inlined throws here, even by
            // right recursion, which JSGF allows.
            if (active.contains(full.full()))
                throw new IllegalStateException("recursive rule <" + full.full() + ">");
            active.push(full.full());
            int e = wrapped(Kind.NAME, full, new Object[] { g.rules.get(full.rule).rule }, g, from, active);
            active.pop();
            return e;
        }

        private int wrapped(Kind kind, Object payload, Object[] rules, Grammar g, int from, Deque<String> active) {
            int s = state();
            edge(from, s, null, kind, payload);
            for (Object r : rules)
                s = build(r, g, s, active);
            int e = state();
            edge(s, e, null, Kind.CLOSE, null);
            return e;
        }
    }

    /** How a cell was reached: from cell (layer, state) by an edge, a deletion or an insertion. */
    private record Step(int layer, int state, Edge edge, String deleted, boolean inserted) {
    }

    private static Object best(Automaton a, Graph graph, Map<String, Integer> insertion, Map<String, Integer> deletion,
            boolean annotate) {
        int n = a.edges.size();
        Map<Integer, double[]> dist = new HashMap<>();
        Map<Integer, Step[]> back = new HashMap<>();
        double[] d0 = new double[n];
        Arrays.fill(d0, Double.POSITIVE_INFINITY);
        d0[a.start] = 0;
        dist.put(graph.initial, d0);
        back.put(graph.initial, new Step[n]);
        int bestLayer = -1;
        double bestCost = Double.POSITIVE_INFINITY;

        for (Map.Entry<Integer, List<Arc>> layer : graph.arcs.tailMap(graph.initial).entrySet()) {
            int u = layer.getKey();
            double[] d = dist.get(u);
            if (d == null)
                continue;
            Step[] b = back.get(u);
            // inside the layer: epsilon edges and insertions
            PriorityQueue<double[]> queue = new PriorityQueue<>((x, y) -> Double.compare(x[0], y[0]));
            for (int q = 0; q < n; q++)
                if (d[q] < Double.POSITIVE_INFINITY)
                    queue.add(new double[] { d[q], q });
            boolean[] done = new boolean[n];
            while (!queue.isEmpty()) {
                int q = (int) queue.poll()[1];
                if (done[q])
                    continue;
                done[q] = true;
                for (Edge e : a.edges.get(q)) {
                    Integer pen = (e.symbol == null) ? Integer.valueOf(0) : (q == a.start) ? null : insertion.get(e.symbol);
                    if (pen != null && d[q] + pen < d[e.to]) {
                        d[e.to] = d[q] + pen;
                        b[e.to] = new Step(u, q, e, null, e.symbol != null);
                        queue.add(new double[] { d[e.to], e.to });
                    }
                }
            }
            Float fin = graph.finals.get(u);
            if (fin != null && d[a.end] + fin < bestCost) {
                bestCost = d[a.end] + fin;
                bestLayer = u;
            }
            // to later layers: matches and deletions
            for (Arc arc : layer.getValue()) {
                double[] dv = dist.computeIfAbsent(arc.to(), k -> {
                    double[] x = new double[n];
                    Arrays.fill(x, Double.POSITIVE_INFINITY);
                    return x;
                });
                Step[] bv = back.computeIfAbsent(arc.to(), k -> new Step[n]);
                Integer pen = deletion.get(arc.symbol());
                for (int q = 0; q < n; q++) {
                    if (d[q] == Double.POSITIVE_INFINITY)
                        continue;
                    for (Edge e : a.edges.get(q))
                        if (arc.symbol().equals(e.symbol) && d[q] + arc.cost() < dv[e.to]) {
                            dv[e.to] = d[q] + arc.cost();
                            bv[e.to] = new Step(u, q, e, null, false);
                        }
                    if (pen != null && q != a.start && q != a.end && d[q] + arc.cost() + pen < dv[q]) {
                        dv[q] = d[q] + arc.cost() + pen;
                        bv[q] = new Step(u, q, null, arc.symbol(), false);
                    }
                }
            }
        }
        if (bestLayer < 0)
            return null;

        List<Step> path = new ArrayList<>();
        for (Step s = back.get(bestLayer)[a.end]; s != null; s = back.get(s.layer())[s.state()])
            path.add(0, s);
        return tree(path, annotate);
    }

    /** The parse tree of a path, from the marks, symbols, insertions and deletions on it. */
    private static Object tree(List<Step> path, boolean annotate) {
        Deque<List<Object>> items = new ArrayDeque<>();
        Deque<Edge> opened = new ArrayDeque<>();
        items.push(new ArrayList<>());
        for (Step s : path) {
            Edge e = s.edge();
            if (s.deleted() != null) {
                if (annotate)
                    items.peek().add(new Rules.Tag(new Rules.Token(s.deleted()), "<deleted> " + s.deleted() + " </deleted>"));
            } else if (e.symbol() != null) {
                Object token = new Rules.Token(e.symbol());
                items.peek().add(s.inserted() && annotate ? new Rules.Tag(token, "<inserted/>") : token);
            } else if (e.mark() == Kind.CLOSE) {
                List<Object> inner = items.pop();
                Edge open = opened.pop();
                Object one = (inner.size() == 1) ? inner.get(0) : new Rules.Seq(inner.toArray());
                items.peek().add(open.mark() == Kind.SEQ ? new Rules.Seq(inner.toArray())
                        : open.mark() == Kind.TAG ? new Rules.Tag(one, (String) open.payload())
                        : new Rules.Parse((Rules.Name) open.payload(), one));
            } else if (e.mark() != null) {
                opened.push(e);
                items.push(new ArrayList<>());
            }
        }
        return items.peek().get(0);
    }
}
