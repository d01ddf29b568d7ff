/*
 * Stand-in engine (not product code): HmmDict, the prons of a Dict's words with the models of an
 * HmmMap over the same InstMap; putAll checks that every inst of every pron has a model.
 */
package anymodal.hmm;

import anymodal.Handles;
import anymodal.inducer.DictState;
import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.inducer.Dict;

import java.util.List;

public final class HmmDictNatives {
    private HmmDictNatives() {
    }

    /** The state of an HmmDict. */
    public static final class Words {
        public final HmmMapNatives.Models models;
        public final DictState dict;
        final int cacheN;

        Words(HmmMapNatives.Models models, DictState dict, int cacheN) {
            this.models = models;
            this.dict = dict;
            this.cacheN = cacheN;
        }

        /** The prons of word as inst indices; throws if it has none or an inst has no model. */
        public List<int[]> prons(String word) {
            List<int[]> prons = dict.prons(word);
            if (prons.isEmpty())
                throw new IllegalArgumentException("HmmDict: no pron of word '" + word + "'");
            for (int[] p : prons)
                for (int inst : p)
                    if (!models.has(inst))
                        throw new IllegalStateException("HmmDict: inst '" + models.insts.name(inst) + "' of word '" + word
                                + "' has no model");
            return prons;
        }
    }

    static long HmmDict_(HmmMap hmmMap, Dict dict, int cacheN) {
        HmmMapNatives.Models models = Handles.get(hmmMap);
        DictState d = Handles.get(dict);
        if (d.instMap() != models.insts)
            throw new IllegalArgumentException("HmmDict: the Dict and the HmmMap are over different InstMaps");
        return Handles.add(new Words(models, d, cacheN));
    }

    static void putAll(HmmDict self) {
        Words w = Handles.get(self);
        for (String word : w.dict.words())
            w.prons(word);
    }
}
