package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Topologies by name, over the InstMap their inst indices refer to.
 */
public class TopoMap extends RefObject {
    public TopoMap(InstMap instMap) {
        super(TopoMap_(instMap));
    }

    protected TopoMap(long handle) {
        super(handle);
    }

    private static native long TopoMap_(InstMap instMap);

    /** The topology named name; a null-handle Topo (isNull()) when there is none. */
    public native Topo find(String name);

    /** The topology named name, null when there is none. */
    public native Topo get(String name);

    /**
     * The InstMap that the stored topologies' inst indices refer to.
     */
    public native InstMap getInstMap();

    /** Stores topo under its name, replacing one of the same name. */
    public native void put(Topo topo);

    /**
     * An empty map over the InstMap argument; the topology elements take it as their argument.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
            super(name, attribs, parent, doc);
        }

        /**
         * With store false the map is only returned, not set as this descriptor's object.
         */
        public Object buildObject(InstMap instMap, boolean store) throws Throwable {
            TopoMap topos = new TopoMap(instMap);
            if (store)
                setObject(topos);
            return topos;
        }

        /**
         * The class of the object buildObject makes.
         */
        @Override
        public Class getType() {
            return TopoMap.class;
        }
    }
}
