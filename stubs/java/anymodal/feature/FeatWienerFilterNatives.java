/* Stand-in engine (not product code): FeatWienerFilter, Wiener noise suppression: dims and rate of the input; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatWienerFilter;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatWienerFilterNatives {
    private FeatWienerFilterNatives() {
    }

    static long FeatWienerFilter_(Feature source) {
        if (source == null)
            throw new IllegalArgumentException("FeatWienerFilter: no source feature");
        Node in = Handles.get(source);
        return Handles.add(new Node(FeatWienerFilter.class, new Node[] { in }, in.dimN, in.fps,
                Node.unsupported("FeatWienerFilter")));
    }
}
