/*
 * Stand-in engine (not product code): IDictionary, the words of a DictionaryBaseNatives.Words:
 * those of its Dict (spoken as written, the Dict's prons as inst names) or, for a dictionary
 * without a Dict, every word written in letters (pronounced by its spelling); plus the words
 * added, less the forms removed. A word can be added when it has a spoken form or pronunciations
 * (with a Dict, of insts of its InstMap); others fail (IllegalArgumentException).
 */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.inducer.DictState;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IWord;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class IDictionaryNatives {
    private IDictionaryNatives() {
    }

    private static String key(String written, String spoken) {
        return written + "\u0000" + (spoken == null ? written : spoken);
    }

    /** The words of the written form, none if it has none. */
    static synchronized List<IWordNatives.Word> variants(DictionaryBaseNatives.Words d, String written) {
        List<IWordNatives.Word> all = new ArrayList<>(d.added.getOrDefault(written, List.of()));
        if (d.dict != null && d.dict.words().contains(written)) {
            List<String> prons = new ArrayList<>();
            for (int[] p : d.dict.prons(written)) {
                StringBuilder b = new StringBuilder();
                for (int inst : p)
                    b.append(b.length() == 0 ? "" : " ").append(d.dict.instMap().name(inst));
                prons.add(b.toString());
            }
            all.add(new IWordNatives.Word(written, written, prons.toArray(new String[0])));
        } else if (d.dict == null && written.codePoints().allMatch(c -> Character.isLetter(c) || c == '\'' || c == '-')
                && written.codePoints().anyMatch(Character::isLetter)) {
            all.add(new IWordNatives.Word(written, written, null));
        }
        all.removeIf(w -> d.removed.contains(key(w.written, w.spoken)));
        return all;
    }

    /** True if the dictionary knows the written form (recognition confidence). */
    public static boolean knows(DictionaryBaseNatives.Words d, String written) {
        return !variants(d, written).isEmpty();
    }

    static boolean check(DictionaryBaseNatives.Words d, IWordNatives.Word w) {
        if (w.written == null || w.written.isBlank())
            return false;
        if (w.prons.length == 0)
            return w.spoken != null && !w.spoken.isBlank();
        DictState dict = d.dict;
        for (String p : w.prons) {
            StringTokenizer names = new StringTokenizer(p);
            if (!names.hasMoreTokens())
                return false;
            while (dict != null && names.hasMoreTokens())
                if (dict.instMap().find(names.nextToken()) < 0)
                    return false;
        }
        return true;
    }

    static IWord[] wrap(List<IWordNatives.Word> words) {
        IWord[] out = new IWord[words.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = Handles.wrap(IWord.class, words.get(i));
        return out;
    }

    static synchronized void addWord(IDictionary self, IWord word) {
        DictionaryBaseNatives.Words d = Handles.get(self);
        IWordNatives.Word w = Handles.get(word);
        if (!check(d, w))
            throw new IllegalArgumentException("dictionary " + d.name + " cannot take the word \"" + w.written
                    + "\": no spoken form or pronunciation it knows");
        List<IWordNatives.Word> forms = d.added.computeIfAbsent(w.written, k -> new ArrayList<>());
        forms.removeIf(w::sameForms);
        forms.add(w);
        d.removed.remove(key(w.written, w.spoken));
    }

    /** Removes the written form's words of that spoken form (all of them for null). */
    static synchronized void removeWord(IDictionary self, String writtenForm, String spokenForm) {
        DictionaryBaseNatives.Words d = Handles.get(self);
        for (IWordNatives.Word w : variants(d, writtenForm))
            if (spokenForm == null || spokenForm.equals(w.spoken))
                d.removed.add(key(w.written, w.spoken));
        List<IWordNatives.Word> forms = d.added.get(writtenForm);
        if (forms != null) {
            forms.removeIf(w -> spokenForm == null || spokenForm.equals(w.spoken));
            if (forms.isEmpty())
                d.added.remove(writtenForm);
        }
    }

    static synchronized void setCost(IDictionary self, IWord word, float cost) {
        DictionaryBaseNatives.Words d = Handles.get(self);
        IWordNatives.Word w = Handles.get(word);
        if (variants(d, w.written).isEmpty())
            throw new NoSuchElementException("no word \"" + w.written + "\" in dictionary " + d.name);
        d.costs.put(key(w.written, w.spoken), cost);
    }

    static IWord[] getWordVariants(IDictionary self, String writtenForm) {
        List<IWordNatives.Word> words = variants(Handles.get(self), writtenForm);
        if (words.isEmpty())
            throw new NoSuchElementException("no word \"" + writtenForm + "\"");
        return wrap(words);
    }

    static synchronized IWord[] getAddedWords(IDictionary self) {
        List<IWordNatives.Word> words = new ArrayList<>();
        Handles.<DictionaryBaseNatives.Words>get(self).added.values().forEach(words::addAll);
        return wrap(words);
    }

    static boolean checkWord(IDictionary self, IWord word) {
        return check(Handles.get(self), Handles.get(word));
    }
}
