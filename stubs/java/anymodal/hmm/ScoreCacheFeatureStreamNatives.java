/* Stand-in engine (not product code): ScoreCacheFeatureStream, a ScoreCacheNatives.Cache reading its feature's frames. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.hmm.HmmMap;

public final class ScoreCacheFeatureStreamNatives {
    private ScoreCacheFeatureStreamNatives() {
    }

    static long ScoreCacheFeatureStream_(HmmMap hmmMap, Feature feature) {
        if (feature == null)
            throw new IllegalArgumentException("ScoreCacheFeatureStream: no feature");
        return ScoreCacheNatives.newCache(Handles.get(hmmMap), feature, 0, 1);
    }
}
