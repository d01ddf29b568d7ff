/*
 * Wraps a native topology object that holds one loop cost and one forward cost over a sequence of
 * inst indices. The constructors that take inst names or Inst objects convert them to indices with
 * the topology map's InstMap and delegate to the int[] constructor. That constructor passes the
 * native factory's long result up to TopoDur. The nested Descriptor returns the topology
 * registered under the XML name, creating and registering it first when it is absent.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class TopoDurFwd extends TopoDur {
    protected TopoDurFwd(long object) {
        super(object);
    }

    public TopoDurFwd(String name, String instNames, float loopCost, float fwdCost, TopoMap topos) {
        this(name, topos.getInstMap().getIndices(instNames), loopCost, fwdCost);
    }

    public TopoDurFwd(String name, int[] insts, float loopCost, float fwdCost) {
        super(TopoDurFwd_(name, insts, loopCost, fwdCost));
    }

    public TopoDurFwd(String name, Inst[] insts, float loopCost, float fwdCost, TopoMap topos) {
        this(name, topos.getInstMap().getIndices(insts), loopCost, fwdCost);
    }

    /**
     * Native factory; the long it returns is the value that the protected constructor and the
     * superclass take.
     */
    public static native long TopoDurFwd_(String name, int[] insts, float loopCost, float fwdCost);

    public native float getFwdCost();

    public native float getLoopCost();

    public native void setFwdCost(float fwdCost);

    public native void setLoopCost(float loopCost);

    public static class Descriptor extends TopoDur.Descriptor {
        public Descriptor(String namespaceURI, Attributes attribs, Node firstNode, Document document) throws Throwable {
            super(namespaceURI, attribs, firstNode, document);
        }

        public Topo buildObject(TopoMap topos, boolean store) throws Throwable {
            String name = getAttribute("name", true);
            float loopCost = getFloatAttribute("loopCost", 0.0F);
            float fwdCost = getFloatAttribute("fwdCost", 0.0F);
            Topo topo;
            // A topology already registered under this name is returned unchanged, so the loopCost
            // and fwdCost read above do not affect it; both default to 0 when the attributes are
            // absent.
            if( topos.find(name).isNull() ) {
                int[] instA = topos.getInstMap().parse(getChildNodes());
                topo = new TopoDurFwd(name, instA, loopCost, fwdCost);
                topos.put(topo);
            }
            else {
					topo = topos.get(name);
            }
            if( store ) {
                setObject(topo);
            }
            return topo;
        }

        public final Class getType() {
            return TopoDurFwd.class;
        }
    }

}
