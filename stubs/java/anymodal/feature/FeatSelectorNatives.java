/* Stand-in engine (not product code): FeatSelector, stores the features it switches among; their dims and rate; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatSelector;
import com.jalmevan.xcalibur.feature.Feature;

import java.util.ArrayList;
import java.util.List;

public final class FeatSelectorNatives {
    private FeatSelectorNatives() {
    }

    static long FeatSelector_(Feature[] selectFuns) {
        List<Node> sources = new ArrayList<>();
        if (selectFuns != null)
            for (Feature f : selectFuns)
                if (f != null)
                    sources.add(Handles.get(f));
        if (sources.isEmpty())
            throw new IllegalArgumentException("FeatSelector: no features to select from");
        Node first = sources.get(0);
        for (Node s : sources)
            if (s.dimN != first.dimN || s.fps != first.fps)
                throw new IllegalArgumentException("FeatSelector: the features differ (" + first.dimN + " values at "
                        + first.fps + "/s, " + s.dimN + " values at " + s.fps + "/s)");
        Node n = new Node(FeatSelector.class, sources.toArray(new Node[0]), first.dimN, first.fps,
                Node.unsupported("FeatSelector"));
        n.params.put("selectFunN", sources.size());
        return Handles.add(n);
    }
}
