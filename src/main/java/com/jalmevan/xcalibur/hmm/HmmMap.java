package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.inducer.ModelInducer;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.modeler.ModelerFeature;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * The HMMs of an acoustic model by context.
 * <p>
 * Read from a text model file with one model per line, <code>inst value value ...</code>: the
 * inst's name in the InstMap, then its model, the mean feature frame of the inst (one value per
 * feature dimension, the same number on every line). A frame's score under an inst's model is its
 * squared Euclidean distance to the mean: lower fits better. Blank lines and lines starting with #
 * are skipped; insts without a line have no model.
 */
public class HmmMap extends RefObject {
    /**
     * Each model line needs one value per feature dimension. With two dimensions, the line "a 1.0
     * 2.0" scores the frame (2.0, 4.0) as (2 - 1)² + (4 - 2)² = 1 + 4 = 5.
     */
    public HmmMap(InstMap instMap, String fileName) {
        super(HmmMap_(instMap, fileName));
    }

    protected HmmMap(long handle) {
        super(handle);
    }

    private static native long HmmMap_(InstMap instMap, String fileName);

    public native ModelInducer getModelInducer();

    /** The modeler that scores the models on feature frames. */
    public native ModelerFeature getModeler();

    /** Creates the cache of cacheN HMMs used while HMM dictionaries are built. */
    public native void createCache(int cacheN);

    /**
     * Pairs with createCache; that cache is for building HMM dictionaries.
     */
    public native void deleteCache();

    /**
     * Reads the models from the file given by href over the InstMap argument.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
            super(name, attribs, parent, doc);
        }

        /**
         * The href is turned into a file name, and the map is read from that file over instMap.
         * The map is stored in the descriptor only when store is set.
         */
        public Object buildObject(InstMap instMap, boolean store) throws Throwable {
            HmmMap hmmMap = new HmmMap(instMap, href2fileName(getAttribute("href", true)));
            if (store)
                setObject(hmmMap);
            return hmmMap;
        }

        @Override
        public Class getType() {
            return HmmMap.class;
        }
    }
}
