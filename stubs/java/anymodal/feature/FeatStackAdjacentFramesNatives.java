/*
 * Stand-in engine (not product code): FeatStackAdjacentFrames, the input frames t+startOffset ..
 * t+endOffset side by side. Pad modes: 0 none (only frames whose whole context exists), 1 zero
 * frames beyond the ends, 2 the first or last frame repeated.
 */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatStackAdjacentFrames;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatStackAdjacentFramesNatives {
    private FeatStackAdjacentFramesNatives() {
    }

    static long FeatStackAdjacentFrames_(Feature sourceFeat, int startOffset, int endOffset, int padMode) {
        if (endOffset < startOffset || padMode < 0 || padMode > 2)
            throw new IllegalArgumentException("FeatStackAdjacentFrames: offsets " + startOffset + ".." + endOffset
                    + ", pad mode " + padMode);
        int inDim = Handles.<Node>get(sourceFeat).dimN;
        Node n = Node.over(FeatStackAdjacentFrames.class, sourceFeat, inDim * (endOffset - startOffset + 1), (self, t) -> {
            Node in = self.source();
            int center = (padMode == 0) ? t - Math.min(startOffset, 0) : t;
            if (in.frame(center) == null || (padMode == 0 && in.frame(center + endOffset) == null))
                return null;
            float[] y = new float[self.dimN];
            for (int k = startOffset; k <= endOffset; k++) {
                float[] x = in.frame(center + k);
                if (x == null && padMode == 2)
                    x = in.frame(center + k < 0 ? 0 : lastFrame(in, center));
                if (x != null)
                    System.arraycopy(x, 0, y, (k - startOffset) * inDim, inDim);
            }
            return y;
        });
        n.params.put("startOffset", startOffset);
        n.params.put("endOffset", endOffset);
        return Handles.add(n);
    }

    private static int lastFrame(Node in, int from) {
        int t = from;
        while (in.frame(t + 1) != null)
            t++;
        return t;
    }

    static int getStartOffset(FeatStackAdjacentFrames self) {
        return (Integer) Handles.<Node>get(self).params.get("startOffset");
    }

    static int getEndOffset(FeatStackAdjacentFrames self) {
        return (Integer) Handles.<Node>get(self).params.get("endOffset");
    }
}
