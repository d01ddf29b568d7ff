/* Stand-in engine (not product code): ScoreCacheRegisteredModels, a ScoreCacheNatives.Cache of added frames. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.HmmMap;

public final class ScoreCacheRegisteredModelsNatives {
    private ScoreCacheRegisteredModelsNatives() {
    }

    static long ScoreCacheRegisteredModels_(HmmMap hmmMap, int startFrame) {
        return ScoreCacheNatives.newCache(Handles.get(hmmMap), null, startFrame, 1);
    }
}
