/* Stand-in engine (not product code): FeatSkip, every (skipN+1)-th input frame, at the input rate / (skipN+1). */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatSkip;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatSkipNatives {
    private FeatSkipNatives() {
    }

    static long FeatSkip_(Feature sourceFeat, int skipN) {
        Node n = Node.over(FeatSkip.class, sourceFeat, Handles.<Node>get(sourceFeat).dimN,
                (self, t) -> self.source().frame(t * ((Integer) self.params.get("skipN") + 1)));
        n.params.put("skipN", skipN);
        return Handles.add(n);
    }

    static int getSkipN(FeatSkip self) {
        return (Integer) Handles.<Node>get(self).params.get("skipN");
    }

    static void setSkipN(FeatSkip self, int skipN) {
        Handles.<Node>get(self).params.put("skipN", skipN);
    }

    static float getFramesPerSecond(FeatSkip self) {
        Node n = Handles.get(self);
        return n.fps / ((Integer) n.params.get("skipN") + 1);
    }
}
