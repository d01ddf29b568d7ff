/*
 * Stand-in engine (not product code): FeatMerge, the frames of the inputs side by side (with cut,
 * the first cut[i] values of input i), while every input has a frame; the rate of the first.
 */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatMerge;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatMergeNatives {
    private FeatMergeNatives() {
    }

    static long FeatMerge_(Feature[] input) {
        int[] cut = new int[input.length];
        for (int i = 0; i < input.length; i++)
            cut[i] = Handles.<Node>get(input[i]).dimN;
        return FeatMerge_(input, cut);
    }

    static long FeatMerge_(Feature[] input, int[] cut) {
        if (input.length == 0 || cut.length != input.length)
            throw new IllegalArgumentException("FeatMerge: " + input.length + " inputs, " + cut.length + " cuts");
        Node[] sources = new Node[input.length];
        int dimN = 0;
        for (int i = 0; i < input.length; i++) {
            sources[i] = Handles.get(input[i]);
            dimN += cut[i] = Math.min(cut[i], sources[i].dimN);
        }
        return Handles.add(new Node(FeatMerge.class, sources, dimN, sources[0].fps, (self, t) -> {
            float[] y = new float[self.dimN];
            int at = 0;
            for (int i = 0; i < self.sources.length; i++) {
                float[] x = self.sources[i].frame(t);
                if (x == null)
                    return null;
                System.arraycopy(x, 0, y, at, cut[i]);
                at += cut[i];
            }
            return y;
        }));
    }
}
