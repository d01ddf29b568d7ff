/*
 * Stand-in engine (not product code): FeatCache, its source's frames (nodes keep the frames of the
 * current audio anyway); reset() moves its cursor back; getProperties gives the profile last set
 * on it and the warp of the first warping feature below it.
 */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatCache;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.util.Properties;

import java.util.Map;

public final class FeatCacheNatives {
    private FeatCacheNatives() {
    }

    static long FeatCache_(Feature source) {
        return Node.add(FeatCache.class, source, Handles.<Node>get(source).dimN, (self, t) -> self.source().frame(t));
    }

    static void getProperties(FeatCache self, Properties profile) {
        Node n = Handles.get(self);
        Map<String, String> values = Handles.get(profile);
        if (n.profile != null)
            values.putAll(n.profile);
        for (Node g : n.graph())
            if (g.params.get("warp") instanceof Double) {
                values.put("warp", Float.toString(((Double) g.params.get("warp")).floatValue()));
                break;
            }
    }

    static void reset(FeatCache self) {
        Handles.<Node>get(self).cursor = -1;
    }
}
