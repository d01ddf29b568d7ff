/*
 * Stand-in engine (not product code): Feature, over a Node.
 * Profiles: setProfile gives every node below the feature that has a warp (FeatWarp,
 * FeatWarpMfccBli, FeatWarpMfccLilt) the profile's "warp", 1 (no warp) when it has none (frames
 * computed so far are computed again), and starts the statistics of the frames nextFrame reads
 * from the feature; updateProfile writes their per-dimension means as "mean.0" ..
 * "mean.<dimN-1>" and their number as "meanFrameN" (no means when it is 0).
 * updateOnFinalizedTokens takes the frames of the hypothesis's filler items out of the
 * statistics, so with labels they count speech frames only. No stand-in feature changes its
 * frames with the decoded tokens: doUpdateOnFinalizedTokens is false.
 */
package anymodal.feature;

import anymodal.Handles;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.IAudioStream;
import anymodal.lattice.HypoState;

import java.util.List;
import java.util.Map;

import anymodal.base.VectorFloatNatives;

public final class FeatureNatives {
    private FeatureNatives() {
    }

    static void setName(Feature self, String name) {
        Handles.<Node>get(self).name = name;
    }

    static int getDimN(Feature self) {
        return Handles.<Node>get(self).dimN;
    }

    static float getFramesPerSecond(Feature self) {
        return Handles.<Node>get(self).fps;
    }

    static Feature[] getSourceFeatures(Feature self) {
        Node[] sources = Handles.<Node>get(self).sources;
        Feature[] wrappers = new Feature[sources.length];
        for (int i = 0; i < sources.length; i++)
            wrappers[i] = sources[i].wrap();
        return wrappers;
    }

    static boolean nextFrame(Feature self) {
        Node n = Handles.get(self);
        n.cursor++;
        float[] f = n.frame(n.cursor);
        if (f != null)
            n.count(n.cursor, f);
        return f != null;
    }

    static void getCurrentFrame(Feature self, FeatureFrame frame) {
        Node n = Handles.get(self);
        float[] f = n.frame(n.cursor);
        if (f == null)
            throw new IllegalStateException("no current frame: nextFrame was not called or gave false");
        Handles.<VectorFloatNatives.Values>get(frame).values_ = f.clone();
    }

    static void reset(Feature self, IAudioStream audio) {
        Object state = Handles.get(audio);
        if (audio != null && !(state instanceof Samples))
            throw new IllegalArgumentException("the stand-in front-end reads sample streams only");
        Handles.<Node>get(self).reset((Samples) state);
    }

    static void setProfile(Feature self, Properties profile) {
        Node top = Handles.get(self);
        Map<String, String> values = Handles.get(profile);
        List<Node> graph = top.graph();
        Double warp = Double.valueOf(values.getOrDefault("warp", "1").trim());
        boolean changed = false;
        for (Node n : graph)
            if (n.params.containsKey("warp") && !warp.equals(n.params.put("warp", warp)))
                changed = true;
        if (changed)
            for (Node n : graph)
                n.invalidate();
        top.startProfile(values);
    }

    static void updateProfile(Feature self, Properties profile) {
        Node n = Handles.get(self);
        Map<String, String> values = Handles.get(profile);
        int frameN = (n.sum == null) ? 0 : n.sumN;
        for (int i = 0; frameN > 0 && i < n.dimN; i++)
            values.put("mean." + i, Float.toString((float) (n.sum[i] / frameN)));
        values.put("meanFrameN", Integer.toString(frameN));
    }

    static boolean doUpdateOnFinalizedTokens(Feature self) {
        return false;
    }

    static void updateOnFinalizedTokens(Feature self, Hypo hypo, int from, int to) {
        Node n = Handles.get(self);
        List<HypoState.Item> items = Handles.<HypoState>get(hypo).items;
        for (int i = Math.max(0, from); i < Math.min(to, items.size()); i++)
            if (items.get(i).filler)
                n.exclude(items.get(i).from, items.get(i).to);
    }
}
