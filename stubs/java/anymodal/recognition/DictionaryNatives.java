/* Stand-in engine (not product code): Dictionary, a DictionaryBaseNatives.Words with its HmmMap; its HmmDict has the same state (the words over the HmmMap). */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.base.IInstallableNatives;
import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictExt;
import com.jalmevan.xcalibur.recognition.Dictionary;
import com.jalmevan.xcalibur.word.PronBuilder;

public final class DictionaryNatives {
    private DictionaryNatives() {
    }

    static long Dictionary_(String name, Dict dict, HmmMap hmmMap, PronBuilder pronBuilder, DictExt dictExt) {
        return Handles.add(IInstallableNatives.record(new DictionaryBaseNatives.Words(name, Handles.get(dict),
                Handles.get(pronBuilder), Handles.get(dictExt), Handles.get(hmmMap)), Dictionary.class, "Name", name,
                "dict", dict, "hmmMap", hmmMap, "pronBuilder", pronBuilder, "dictExt", dictExt));
    }

    /** Null for a dictionary without an HmmMap. */
    static HmmDict getHmmDict(Dictionary self) {
        DictionaryBaseNatives.Words words = Handles.get(self);
        return (words.hmmMap == null) ? null : Handles.wrap(HmmDict.class, words);
    }
}
