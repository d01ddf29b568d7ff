/*
 * Maps each distinct token to an integer id, given in first-seen order from 0 up to MAX_SIZE - 1.
 * add and getSize are synchronized, so threads sharing one vocabulary see each token get exactly
 * one id. The nested Descriptor builds a new empty vocabulary from an XML element and stores it
 * when asked.
 */
package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.util.HashMap;

/**
 * A detector vocabulary of at most MAX_SIZE tokens. In XML, &lt;DetectorVocab id="..."/&gt; makes
 * a new empty one.
 */
public class DetectorVocab implements IDetectorVocab {
    public static final int MAX_SIZE = 1 << 20;

    private final HashMap<String, Integer> ids_ = new HashMap<String, Integer>();

    @Override
    public synchronized int add(String token) {
        Integer id = ids_.get(token);
        if (id == null) {
            // The limit applies only to new tokens; once the vocabulary is full, a known token
            // still returns its id.
            if (ids_.size() >= MAX_SIZE)
                throw new IllegalStateException("detector vocabulary full");
            // The id is the size before the insert, so the third new token gets 2; nothing removes
            // entries, so ids stay dense and stable.
            id = ids_.size();
            ids_.put(token, id);
        }
        return id;
    }

    @Override
    public int getMaxSize() {
        return MAX_SIZE;
    }

    @Override
    public synchronized int getSize() {
        return ids_.size();
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String tag, Attributes attr, Node node, Document doc) {
            super(tag, attr, node, doc);
        }

        public Object buildObject(boolean store) throws Throwable {
            DetectorVocab vocab = new DetectorVocab();
            if (store)
                setObject(vocab);
            return vocab;
        }

        public final Class getType() {
            return DetectorVocab.class;
        }
    }
}
