/* Stand-in engine (not product code): FeatIvector, the input with its i-vector appended; without an IvecConfig the i-vector is empty (size 0). */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.feature.FeatIvector;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.modeler.IvecConfig;

public final class FeatIvectorNatives {
    private FeatIvectorNatives() {
    }

    /** A node over input with an empty i-vector (no IvecConfig): dims and frames are the input's. */
    private static Node withoutConfig(Feature input) {
        if (input == null)
            throw new IllegalArgumentException("FeatIvector: no input feature");
        Node in = Handles.get(input);
        // appending an empty i-vector to each frame leaves the frame as it is
        Node n = new Node(FeatIvector.class, new Node[] { in }, in.dimN, in.fps, (self, t) -> self.source().frame(t));
        n.params.put("ivectorSize", 0);
        return n;
    }

    static long FeatIvector_(Feature input) {
        return Handles.add(withoutConfig(input));
    }

    static long FeatIvector_(Feature input, IvecConfig m, int lookAheadN, int padLeft, int padRight) {
        if (m != null)
            throw new UnsupportedOperationException(
                    "FeatIvector: the stand-in engine has no i-vector extractor, so an IvecConfig cannot be used");
        Node n = withoutConfig(input);
        n.params.put("lookAheadN", lookAheadN);
        n.params.put("padLeft", padLeft);
        n.params.put("padRight", padRight);
        return Handles.add(n);
    }

    static int getIvectorSize(FeatIvector self) {
        return (Integer) Handles.<Node>get(self).params.get("ivectorSize");
    }

    /** Appends the i-vector to frame: with no IvecConfig it is empty, so frame stays as it is. */
    static void fillInIvector(FeatIvector self, VectorFloat frame) {
        if (frame == null)
            throw new IllegalArgumentException("FeatIvector.fillInIvector: no frame vector");
    }
}
