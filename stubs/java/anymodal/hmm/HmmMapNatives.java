/*
 * Stand-in engine (not product code): HmmMap, the models of an InstMap's insts read from a model
 * file: per line "inst value ...", the inst's mean frame (# comments, blank lines skipped). The
 * score of a frame under an inst's model is the squared Euclidean distance to the mean, infinite
 * for an inst without a model. The modeler (getModeler) and the model inducer are states of their
 * own over these models; the newest HmmMap over an InstMap is the one Label.mapHmms finds.
 */
package anymodal.hmm;

import anymodal.Handles;
import anymodal.inducer.InstMapState;
import anymodal.inducer.ModelInducerNatives;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.inducer.ModelInducer;
import com.jalmevan.xcalibur.modeler.ModelerFeature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class HmmMapNatives {
    /** The newest HmmMap over each InstMap, kept for the run (a Label finds it without a reference to it). */
    private static final Map<InstMapState, Models> BY_INSTS = Collections.synchronizedMap(new IdentityHashMap<>());

    private HmmMapNatives() {
    }

    /** The state of an HmmMap. */
    public static final class Models {
        public final InstMapState insts;
        final float[][] means;
        final int dimN;
        final ModelInducerNatives.Inducer inducer;
        final Object modeler = new Object();
        int cacheN;

        Models(InstMapState insts, float[][] means, int dimN) {
            this.insts = insts;
            this.means = means;
            this.dimN = dimN;
            inducer = new ModelInducerNatives.Inducer(insts);
        }

        public boolean has(int inst) {
            return inst >= 0 && inst < means.length && means[inst] != null;
        }

        /** Per inst, the score of frame x: its squared distance to the inst's mean. */
        public float[] costs(float[] x) {
            if (x.length != dimN)
                throw new IllegalArgumentException("HmmMap: a frame of " + x.length + " values for models of " + dimN);
            float[] c = new float[means.length];
            for (int m = 0; m < c.length; m++) {
                double d2 = 0;
                for (int i = 0; means[m] != null && i < dimN; i++)
                    d2 += (x[i] - means[m][i]) * (x[i] - means[m][i]);
                c[m] = (means[m] == null) ? Float.POSITIVE_INFINITY : (float) d2;
            }
            return c;
        }
    }

    /** The newest HmmMap over insts. */
    static Models over(InstMapState insts) {
        Models m = BY_INSTS.get(insts);
        if (m == null)
            throw new IllegalStateException("no HmmMap over the label's InstMap");
        return m;
    }

    static long HmmMap_(InstMap instMap, String fileName) {
        InstMapState insts = Handles.get(instMap);
        float[][] means = new float[insts.size()][];
        int dimN = -1, lineN = 0;
        try {
            for (String line : Files.readAllLines(Paths.get(fileName))) {
                lineN++;
                String[] t = line.trim().split("\\s+");
                if (t[0].isEmpty() || t[0].startsWith("#"))
                    continue;
                String where = fileName + ":" + lineN + ": ";
                int inst = insts.find(t[0]);
                if (inst < 0 || means[inst] != null)
                    throw new IOException(where + "no inst '" + t[0] + "' or a second model of it");
                if (dimN >= 0 && t.length - 1 != dimN || t.length < 2)
                    throw new IOException(where + "expected 'inst value ...' with as many values as the lines before");
                dimN = t.length - 1;
                means[inst] = new float[dimN];
                for (int i = 0; i < dimN; i++)
                    means[inst][i] = Float.parseFloat(t[i + 1]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Models m = new Models(insts, means, dimN);
        BY_INSTS.put(insts, m);
        return Handles.add(m);
    }

    static ModelInducer getModelInducer(HmmMap self) {
        return Handles.wrap(ModelInducer.class, Handles.<Models>get(self).inducer);
    }

    static ModelerFeature getModeler(HmmMap self) {
        return Handles.wrap(ModelerFeature.class, Handles.<Models>get(self).modeler);
    }

    static void createCache(HmmMap self, int cacheN) {
        Handles.<Models>get(self).cacheN = cacheN;
    }

    static void deleteCache(HmmMap self) {
        Handles.<Models>get(self).cacheN = 0;
    }
}
