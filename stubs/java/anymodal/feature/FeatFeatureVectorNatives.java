/* Stand-in engine (not product code): FeatFeatureVector, a source of dimN values at frameRate whose frames are pushed in from outside (none are, so it has none). */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatFeatureVector;

public final class FeatFeatureVectorNatives {
    private FeatFeatureVectorNatives() {
    }

    static long FeatFeatureVector_(int dimN, double frameRate) {
        if (dimN < 0)
            throw new IllegalArgumentException("FeatFeatureVector: dimN " + dimN + " is negative");
        if (!(frameRate > 0))
            throw new IllegalArgumentException("FeatFeatureVector: frameRate " + frameRate + " is not positive");
        // the product offers no way to push a frame in, so the stream is empty
        Node n = new Node(FeatFeatureVector.class, new Node[0], dimN, (float) frameRate, (self, t) -> null);
        n.params.put("dimN", dimN);
        n.params.put("frameRate", frameRate);
        return Handles.add(n);
    }
}
