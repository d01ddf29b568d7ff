/*
 * Stand-in engine (not product code): ScoreCache and its kinds, over a Cache: the frames added
 * (or, for ScoreCacheFeatureStream, read from its feature as they are asked for) and the scores of
 * every model of its HmmMap (HmmMapNatives.Models.costs) on the frame computeScores scored last.
 */
package anymodal.hmm;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.hmm.ScoreCache;

import java.util.HashMap;
import java.util.Map;

public final class ScoreCacheNatives {
    private ScoreCacheNatives() {
    }

    /** The state of a ScoreCache. */
    public static final class Cache {
        final HmmMapNatives.Models models;
        final Map<Integer, float[]> frames = new HashMap<>();
        final Feature feature;
        final Map<String, Integer> settings = new HashMap<>();
        private FeatureFrame read;
        private int readN;
        private boolean ended;
        boolean allModels;
        private int t = -1;
        private float[] scores;

        Cache(HmmMapNatives.Models models, Feature feature) {
            this.models = models;
            this.feature = feature;
        }

        public void add(int t, float[] frame) {
            frames.put(t, frame.clone());
        }

        /** Frame t: added, or read from the feature; null if there is none. */
        private float[] frame(int t) {
            while (feature != null && !ended && readN <= t) {
                if (read == null)
                    read = new FeatureFrame();
                if (!feature.nextFrame()) {
                    ended = true;
                    break;
                }
                feature.getCurrentFrame(read);
                frames.put(readN++, Handles.<Values>get(read).values_);
            }
            return frames.get(t);
        }

        /** Scores frame t; false if there is no frame t. */
        public boolean compute(int t) {
            float[] x = frame(t);
            if (x == null)
                return false;
            scores = models.costs(x);
            this.t = t;
            return true;
        }

        /** The frame scored last. */
        public int frame() {
            return t;
        }

        /** Per inst, the scores of the frame scored last. */
        public float[] scores() {
            if (scores == null)
                throw new IllegalStateException("ScoreCache: no frame scored yet");
            return scores;
        }
    }

    /** A new cache's handle, with its settings. */
    static long newCache(Object hmmMap, Feature feature, int startFrame, int frameN) {
        Cache c = new Cache((HmmMapNatives.Models) hmmMap, feature);
        c.settings.put("startFrame", startFrame);
        c.settings.put("frameN", frameN);
        return Handles.add(c);
    }

    static void registerAllModels(ScoreCache self, boolean reset) {
        Handles.<Cache>get(self).allModels = true;
    }

    static void add(ScoreCache self, int t, FeatureFrame frame) {
        Handles.<Cache>get(self).add(t, Handles.<Values>get(frame).values_);
    }

    static boolean computeScores(ScoreCache self, int t) {
        return Handles.<Cache>get(self).compute(t);
    }
}
