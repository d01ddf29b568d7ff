/* Stand-in engine (not product code): Feature, over a Node. */
package anymodal.feature;

import anymodal.Handles;
import anymodal.audio.Samples;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.talmezo.audio.IAudioStream;

import anymodal.base.VectorFloatNatives;

public final class FeatureNatives {
    private FeatureNatives() {
    }

    static void setName(Feature self, String name) {
        Handles.<Node>get(self).name = name;
    }

    static int getDimN(Feature self) {
        return Handles.<Node>get(self).dimN;
    }

    static float getFramesPerSecond(Feature self) {
        return Handles.<Node>get(self).fps;
    }

    static Feature[] getSourceFeatures(Feature self) {
        Node[] sources = Handles.<Node>get(self).sources;
        Feature[] wrappers = new Feature[sources.length];
        for (int i = 0; i < sources.length; i++)
            wrappers[i] = sources[i].wrap();
        return wrappers;
    }

    static boolean nextFrame(Feature self) {
        Node n = Handles.get(self);
        n.cursor++;
        return n.frame(n.cursor) != null;
    }

    static void getCurrentFrame(Feature self, FeatureFrame frame) {
        Node n = Handles.get(self);
        float[] f = n.frame(n.cursor);
        if (f == null)
            throw new IllegalStateException("no current frame: nextFrame was not called or gave false");
        Handles.<VectorFloatNatives.Values>get(frame).values_ = f.clone();
    }

    static void reset(Feature self, IAudioStream audio) {
        Object state = Handles.get(audio);
        if (audio != null && !(state instanceof Samples))
            throw new IllegalArgumentException("the stand-in front-end reads sample streams only");
        Handles.<Node>get(self).reset((Samples) state);
    }
}
