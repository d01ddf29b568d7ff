/*
 * Stand-in engine (not product code): the state of a Feature, a node of the front-end graph.
 * Frames are computed on demand from the sources' frames (random access, cached until the next
 * reset), so a node may look ahead or back; nextFrame moves the node's own cursor.
 */
package anymodal.feature;

import anymodal.Handles;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.feature.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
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
        if (sources.length == 0) {
            audio = samples;
            audioStart = (samples == null) ? 0 : samples.position;
        }
        for (Node s : sources)
            s.reset(samples, done);
    }

    Feature wrap() {
        return Handles.wrap(type, this);
    }
}
