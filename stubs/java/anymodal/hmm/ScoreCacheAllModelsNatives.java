/* Stand-in engine (not product code): ScoreCacheAllModels, a ScoreCacheNatives.Cache of added frames. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.HmmMap;

public final class ScoreCacheAllModelsNatives {
    private ScoreCacheAllModelsNatives() {
    }

    static long ScoreCacheAllModels_(HmmMap hmmMap, int startFrame, int frameN) {
        return ScoreCacheNatives.newCache(Handles.get(hmmMap), null, startFrame, frameN);
    }
}
