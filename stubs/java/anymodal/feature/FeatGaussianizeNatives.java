/* Stand-in engine (not product code): FeatGaussianize, stores its window parameters; dims and rate of the input; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatGaussianize;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatGaussianizeNatives {
    private FeatGaussianizeNatives() {
    }

    static long FeatGaussianize_(Feature input, Feature secondary, float filterThresh, int windowN, int lookAheadN) {
        if (input == null)
            throw new IllegalArgumentException("FeatGaussianize: no input feature");
        Node in = Handles.get(input);
        Node[] sources = (secondary == null) ? new Node[] { in } : new Node[] { in, Handles.get(secondary) };
        Node n = new Node(FeatGaussianize.class, sources, in.dimN, in.fps, Node.unsupported("FeatGaussianize"));
        n.params.put("filterThresh", filterThresh);
        n.params.put("windowN", windowN);
        n.params.put("lookAheadN", lookAheadN);
        return Handles.add(n);
    }
}
