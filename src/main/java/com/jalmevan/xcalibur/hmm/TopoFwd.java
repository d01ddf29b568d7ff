/*
 * Wraps a native topology object that sits directly under Topo and holds a single loop cost and a
 * single forward cost over a sequence of inst indices. The constructors that take names or Inst
 * objects convert them to indices with the topology map's InstMap and delegate to the int[]
 * constructor. That constructor passes the native factory's long result to the superclass. The
 * nested Descriptor returns the topology registered under the XML name, creating and registering
 * it first when it is absent.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class TopoFwd extends Topo {
    protected TopoFwd(long object) {
        super(object);
    }

    public TopoFwd(String name, String instNames, float loopCost, float fwdCost, TopoMap topos) {
        this(name, topos.getInstMap().getIndices(instNames), loopCost, fwdCost);
    }

    public TopoFwd(String name, int[] insts, float loopCost, float fwdCost) {
        super(TopoFwd_(name, insts, loopCost, fwdCost));
    }

    public TopoFwd(String name, Inst[] insts, float loopCost, float fwdCost, TopoMap topos) {
        this(name, topos.getInstMap().getIndices(insts), loopCost, fwdCost);
    }

    public static native long TopoFwd_(String name, int[] insts, float loopCost, float fwdCost);

    public native float getFwdCost();

    public native float getLoopCost();

    public native void setFwdCost(float fwdCost);

    public native void setLoopCost(float loopCost);

    public static class Descriptor extends Topo.Descriptor {
        public Descriptor(String namespaceURI, Attributes attribs, Node firstNode, Document document) throws Throwable {
            super(namespaceURI, attribs, firstNode, document);
        }

        public Topo buildObject(TopoMap topos, boolean store) throws Throwable {
            String name = getAttribute("name", true);
            float loopCost = getFloatAttribute("loopCost", 0.0F);
            float fwdCost = getFloatAttribute("fwdCost", 0.0F);
            TopoFwd topo;
            // Child nodes are parsed into insts only when a new topology is needed; an existing
            // one keeps its own insts and costs, and the attribute costs read above are ignored.
            if( topos.find(name).isNull() ) {
                int[] instA = topos.getInstMap().parse(getChildNodes());
                topo = new TopoFwd(name, instA, loopCost, fwdCost);
                topos.put(topo);
            }
            else {
                // The cast throws ClassCastException if the name is registered to a topology of
                // another class.
                topo = (TopoFwd)topos.get(name);
            }
            if( store ) {
                setObject(topo);
            }
            return topo;
        }

        public final Class getType() {
            return TopoFwd.class;
        }
    }

}
