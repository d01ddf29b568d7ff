package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;

/**
 * The labels of utterances by utterance key, with the Vocab of their words and the InstMap of
 * their insts.
 * <p>
 * Label files are text (gzip when the name ends in .gz): a line <code>label key</code> starts the
 * label of utterance key, and each further line is an item <code>startFrame inst [word]</code>;
 * an item with a word starts that word, one without continues the current word. Start frames
 * increase within a label. Blank lines and lines starting with # are skipped.
 */
public class LabelMap extends RefObject {
    /** An empty label map; its words go into vocab, its insts are those of instMap. */
    public LabelMap(VocabBase vocab, InstMap instMap) {
        // The native factory returns the handle of a new engine map, whose reference this wrapper
        // then holds.
        super(LabelMap_(vocab, instMap));
    }

    /**
     * For maps the engine returns, such as the one LabelIterator.getLabelMap gives.
     */
    protected LabelMap(long handle) {
        super(handle);
    }

    private static native long LabelMap_(VocabBase vocab, InstMap instMap);

    /** Reads a label file; its words are added to vocab, its inst names are looked up in instMap. */
    public static native LabelMap loadObject(String fileName, VocabBase vocab, InstMap instMap);

    /** At the first label, in file order. */
    public native LabelIterator begin();

    /** At the label of utterance key; isNull() when there is none. */
    public native LabelIterator find(String key);

    /** The label of utterance key, null when there is none. */
    public native Label get(String key);

    /**
     * The InstMap that item inst indices of this map refer to.
     */
    public native InstMap getInstMap();

    public native Vocab getVocab();
}
