/*
 * Stand-in engine (not product code): TrellisTree, the words put into it (each with its prons from
 * the HmmDict, filler or not), the weights it was built with and its settings (beams, cache sizes)
 * as given; DecoderNatives searches over it.
 */
package anymodal.decoder;

import anymodal.Handles;
import anymodal.hmm.HmmDictNatives;
import com.jalmevan.xcalibur.decoder.TrellisTree;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.hmm.HmmDict;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TrellisTreeNatives {
    private TrellisTreeNatives() {
    }

    /** The state of a TrellisTree. */
    static final class Trellis {
        final HmmDictNatives.Words dict;
        final float lmPenalty;
        final float fillerCost;
        /** Word to whether it is a filler. */
        final Map<String, Boolean> words = new LinkedHashMap<>();
        final Map<String, Object> settings = new HashMap<>();

        Trellis(HmmDictNatives.Words dict, float dictWeight, float lmWeight, float lmPenalty, float fillerCost) {
            this.dict = dict;
            this.lmPenalty = lmPenalty;
            this.fillerCost = fillerCost;
            settings.put("dictWeight", dictWeight);
            settings.put("lmWeight", lmWeight);
        }
    }

    static long TrellisTree_(HmmDict hmmDict, float dictWeight, float lmWeight, float lmPenalty, float fillerCost) {
        return Handles.add(new Trellis(Handles.get(hmmDict), dictWeight, lmWeight, lmPenalty, fillerCost));
    }

    static void setCostCacheSize(TrellisTree self, int size) {
        Handles.<Trellis>get(self).settings.put("costCacheSize", size);
    }

    static void put(TrellisTree self, String word, boolean filler) {
        Trellis t = Handles.get(self);
        t.dict.prons(word);
        t.words.put(word, filler);
    }

    static void createFirstInstCache(TrellisTree self, FsmGrammarSet fsm, int cacheN) {
        Handles.<Trellis>get(self).settings.put("firstInstCacheN", cacheN);
    }

    static void setBeamWidth(TrellisTree self, float beamWidth) {
        Handles.<Trellis>get(self).settings.put("beamWidth", beamWidth);
    }

    static void setWordBeamWidth(TrellisTree self, float wordBeamWidth) {
        Handles.<Trellis>get(self).settings.put("wordBeamWidth", wordBeamWidth);
    }

    static void setHeapBeamWidth(TrellisTree self, float heapBeamWidth) {
        Handles.<Trellis>get(self).settings.put("heapBeamWidth", heapBeamWidth);
    }

    static void setHeapN(TrellisTree self, int heapN) {
        Handles.<Trellis>get(self).settings.put("heapN", heapN);
    }
}
