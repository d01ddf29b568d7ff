/*
 * Stand-in engine (not product code): DictionaryBase, a named word list over a Dict (its
 * anymodal.inducer.DictState), with the other objects it was given. A pronunciation is given as
 * the white-space separated inst names of the Dict's InstMap; the dictionary has it when a word of
 * the Dict has that pron.
 */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.base.IInstallableNatives;
import anymodal.inducer.DictState;
import anymodal.inducer.InstMapState;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictExt;
import com.jalmevan.xcalibur.recognition.DerivedWords;
import com.jalmevan.xcalibur.recognition.DictionaryBase;
import com.jalmevan.xcalibur.word.PronBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class DictionaryBaseNatives {
    /** The state of a DictionaryBase or Dictionary; the objects as their states. */
    public static final class Words {
        public final String name;
        public final DictState dict;
        public final Object dictExt;
        public final Object hmmMap;
        public Object pronBuilder;
        public Object derivedWords;
        /** Words added (IDictionary.addWord) by written form, removed forms, costs (see IDictionaryNatives). */
        public final Map<String, List<IWordNatives.Word>> added = new LinkedHashMap<>();
        public final Set<String> removed = new HashSet<>();
        public final Map<String, Float> costs = new HashMap<>();

        Words(String name, DictState dict, Object pronBuilder, Object dictExt, Object hmmMap) {
            this.name = name;
            this.dict = dict;
            this.pronBuilder = pronBuilder;
            this.dictExt = dictExt;
            this.hmmMap = hmmMap;
        }

        /** The words of the Dict, none without one. */
        public List<String> words() {
            return (dict == null) ? List.of() : dict.words();
        }
    }

    private DictionaryBaseNatives() {
    }

    static long DictionaryBase_(String name, Dict dict, PronBuilder pronBuilder, DictExt dictExt) {
        return Handles.add(IInstallableNatives.record(new Words(name, Handles.get(dict), Handles.get(pronBuilder),
                Handles.get(dictExt), null), DictionaryBase.class, "Name", name, "dict", dict, "pronBuilder",
                pronBuilder, "dictExt", dictExt));
    }

    static boolean hasPronunciation(DictionaryBase self, String pron) {
        DictState dict = Handles.<Words>get(self).dict;
        if (dict == null)
            return false;
        InstMapState instMap = dict.instMap();
        StringTokenizer names = new StringTokenizer(pron);
        int[] insts = new int[names.countTokens()];
        for (int i = 0; i < insts.length; i++)
            if ((insts[i] = instMap.find(names.nextToken())) < 0)
                return false;
        for (String word : dict.words())
            for (int[] p : dict.prons(word))
                if (Arrays.equals(p, insts))
                    return true;
        return false;
    }

    static String getName(DictionaryBase self) {
        return Handles.<Words>get(self).name;
    }

    static Dict getDict(DictionaryBase self) {
        return Handles.wrap(Dict.class, Handles.<Words>get(self).dict);
    }

    static DictExt getDictExt(DictionaryBase self) {
        return Handles.wrap(DictExt.class, Handles.<Words>get(self).dictExt);
    }

    static void setDerivedWords(DictionaryBase self, DerivedWords derivedWords) {
        Handles.<Words>get(self).derivedWords = Handles.get(derivedWords);
    }

    static void setPronBuilder(DictionaryBase self, PronBuilder pronBuilder) {
        Handles.<Words>get(self).pronBuilder = Handles.get(pronBuilder);
    }

    static PronBuilder getPronBuilder(DictionaryBase self) {
        return Handles.wrap(PronBuilder.class, Handles.<Words>get(self).pronBuilder);
    }
}
