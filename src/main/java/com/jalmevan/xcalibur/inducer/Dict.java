package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * A pronunciation dictionary: words, each with one or more prons as arrays of inst indices of an
 * InstMap.
 * <p>
 * Read from a text file with one pron per line, <code>word inst inst ...</code> (inst names of
 * the InstMap); a word with several prons has several lines. Blank lines and lines starting with
 * # are skipped. The words go into the dictionary's Vocab in the order they first appear.
 */
public class Dict extends RefObject {
    /**
     * Reads fileName at once; words enter the Vocab by first appearance, e.g. lines "b x", "a y",
     * "b z" give b then a.
     */
    public Dict(String fileName, InstMap instMap) {
        super(Dict_(fileName, instMap));
    }

    protected Dict(long handle) {
        super(handle);
    }

    private static native long Dict_(String fileName, InstMap instMap);

    /** The first pron of the first word; prons of a word follow each other. */
    public native DictIterator begin();

    /** At the first pron of word; isNull() when the dictionary does not hold it. */
    public native DictIterator find(String word);

    public native InstMap getInstMap();

    public native Vocab getVocab();

    /**
     * Reads the dictionary from the file given by href over the InstMap argument.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
            super(name, attribs, parent, doc);
        }

        /**
         * store sets the dictionary as this descriptor's object; the returned dictionary is the
         * same either way.
         */
        public Object buildObject(InstMap instMap, boolean store) throws Throwable {
            // The file is read here, in the constructor; its inst names are resolved against
            // instMap.
            Dict dict = new Dict(href2fileName(getAttribute("href", true)), instMap);
            if (store)
                setObject(dict);
            return dict;
        }

        @Override
        public Class getType() {
            return Dict.class;
        }
    }
}
