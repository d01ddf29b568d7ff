/*
 * Stand-in engine (not product code): the state of a Feature, a node of the front-end graph.
 * Frames are computed on demand from the sources' frames (random access, cached until the next
 * reset), so a node may look ahead or back; nextFrame moves the node's own cursor. A node also
 * keeps the profile statistics of the frames nextFrame read from it (FeatureNatives).
 */
package anymodal.feature;

import anymodal.Handles;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.feature.Feature;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Node {
    /** Frame t of a node from its sources, null past the end. */
    public interface Fn {
        float[] at(Node self, int t);
    }

    final Class<? extends Feature> type;
    final Node[] sources;
    final int dimN;
    final float fps;
    final Map<String, Object> params = new HashMap<>();
    final Fn fn;
    String name;
    Samples audio;
    int audioStart;
    private final List<float[]> frames = new ArrayList<>();
    private boolean ended;
    int cursor = -1;
    /** The last profile set on this node (FeatureNatives.setProfile), null before. */
    Map<String, String> profile;
    /** Profile statistics: the sum and count of the frames nextFrame read since setProfile. */
    double[] sum;
    int sumN;
    /** Of the current audio: the frames counted in sum, and the frame ranges {from, to} not to count. */
    private final BitSet counted = new BitSet();
    private final List<int[]> excluded = new ArrayList<>();

    Node(Class<? extends Feature> type, Node[] sources, int dimN, float fps, Fn fn) {
        this.type = type;
        this.sources = sources;
        this.dimN = dimN;
        this.fps = fps;
        this.fn = fn;
    }

    /** A new node over one source with its rate. */
    static Node over(Class<? extends Feature> type, Feature source, int dimN, Fn fn) {
        Node s = Handles.get(source);
        return new Node(type, new Node[] { s }, dimN, s.fps, fn);
    }

    /** A new node over one source with its rate, as a handle. */
    static long add(Class<? extends Feature> type, Feature source, int dimN, Fn fn) {
        return Handles.add(over(type, source, dimN, fn));
    }

    /** A node whose frames the stand-in does not compute: it stores its parameters only. */
    static Fn unsupported(String what) {
        return (self, t) -> {
            throw new UnsupportedOperationException("the stand-in engine does not compute " + what + " frames");
        };
    }

    Node source() {
        return sources[0];
    }

    /** Frame t, null past the end. */
    float[] frame(int t) {
        if (t < 0)
            return null;
        while (frames.size() <= t && !ended) {
            float[] f = fn.at(this, frames.size());
            if (f == null)
                ended = true;
            else
                frames.add(f);
        }
        return (t < frames.size()) ? frames.get(t) : null;
    }

    /** Starts the graph below this node over on the audio. */
    void reset(Samples samples) {
        reset(samples, new IdentityHashMap<>());
    }

    private void reset(Samples samples, Map<Node, Node> done) {
        if (done.put(this, this) != null)
            return;
        frames.clear();
        ended = false;
        cursor = -1;
        counted.clear();
        excluded.clear();
        if (sources.length == 0) {
            audio = samples;
            audioStart = (samples == null) ? 0 : samples.position;
        }
        for (Node s : sources)
            s.reset(samples, done);
    }

    /** This node and the nodes below it, each once. */
    List<Node> graph() {
        Map<Node, Node> done = new IdentityHashMap<>();
        List<Node> nodes = new ArrayList<>();
        nodes.add(this);
        done.put(this, this);
        for (int i = 0; i < nodes.size(); i++)
            for (Node s : nodes.get(i).sources)
                if (done.put(s, s) == null)
                    nodes.add(s);
        return nodes;
    }

    /** Forgets the frames computed, so they are computed again (from the same audio). */
    void invalidate() {
        frames.clear();
        ended = false;
    }

    /** Starts the profile statistics over. */
    void startProfile(Map<String, String> values) {
        profile = new LinkedHashMap<>(values);
        sum = new double[dimN];
        sumN = 0;
        counted.clear();
    }

    /** Adds frame t, read by nextFrame, to the profile statistics unless counted or excluded already. */
    void count(int t, float[] f) {
        if (sum == null || counted.get(t))
            return;
        for (int[] r : excluded)
            if (t >= r[0] && t <= r[1])
                return;
        for (int i = 0; i < Math.min(f.length, sum.length); i++)
            sum[i] += f[i];
        sumN++;
        counted.set(t);
    }

    /** Frames from..to (inclusive) are not to count; those counted already are taken out again. */
    void exclude(int from, int to) {
        excluded.add(new int[] { from, to });
        for (int t = counted.nextSetBit(Math.max(0, from)); t >= 0 && t <= to; t = counted.nextSetBit(t + 1)) {
            float[] f = frame(t);
            for (int i = 0; i < Math.min(f.length, sum.length); i++)
                sum[i] -= f[i];
            sumN--;
            counted.clear(t);
        }
    }

    Feature wrap() {
        return Handles.wrap(type, this);
    }
}
