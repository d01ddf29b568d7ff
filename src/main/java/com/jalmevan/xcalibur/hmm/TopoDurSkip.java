/*
 * Wraps a native topology whose loop, forward and skip costs are set per position over a sequence
 * of inst indices, with the position given by the int item argument. Its XML Descriptor gathers
 * Item children, each holding a run of insts and one set of three costs. It joins their inst runs,
 * in document order, into one index array and then writes each item's costs onto every position
 * its run covers. The constructors convert names or Inst objects to indices and delegate to the
 * int[] constructor, which passes the native factory's long result up to TopoDur.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

import java.util.Vector;

public class TopoDurSkip extends TopoDur {
    protected TopoDurSkip(long object) {
        super(object);
    }

    public TopoDurSkip(String name, String instNames, float loopCost, float fwdCost, float skipCost, TopoMap topos) {
        this(name, topos.getInstMap().getIndices(instNames), loopCost, fwdCost, skipCost);
    }

    public TopoDurSkip(String name, int[] insts, float loopCost, float fwdCost, float skipCost) {
        super(TopoDurSkip_(name, insts, loopCost, fwdCost, skipCost));
    }

    public TopoDurSkip(String name, Inst[] insts, float loopCost, float fwdCost, float skipCost, TopoMap topos) {
        this(name, topos.getInstMap().getIndices(insts), loopCost, fwdCost, skipCost);
    }

    public static native long TopoDurSkip_(String name, int[] insts, float loopCost, float fwdCost, float skipCost);

    public native float getFwdCost(int item);

    public native float getLoopCost(int item);

    public native float getSkipCost(int item);

    public native void setFwdCost(int item, float fwdCost);

    public native void setLoopCost(int item, float loopCost);

    public native void setSkipCost(int item, float skipCost);

    public static class Descriptor extends TopoDur.Descriptor {
        public Descriptor(String namespaceURI, Attributes attribs, Node firstNode, Document document) throws Throwable {
            super(namespaceURI, attribs, firstNode, document);
        }

        public Topo buildObject(TopoMap topos, boolean store) throws Throwable {
            String name = getAttribute("name", true);
            NodeList children = getChildNodes();
            int len = children.getLength();
            Vector itemV = new Vector(len);
            int instACnt = 0;
            for( int p=0; p < len; ++p ) {
                Node node = children.item(p);
                // Only Item descriptors count; any other child node is skipped and adds neither
                // insts nor costs.
                if( node instanceof Item.Descriptor ) {
                    Item item = ((Item.Descriptor)node).buildObject(topos, store);
                    instACnt += item.instA_.length;
                    itemV.addElement(item);
                }
            }
            // Second pass: copy each item's insts into one array, with offs marking where the next
            // run starts; for example, runs of 2 and 3 insts fill positions 0-1 and 2-4.
            int[] instA = new int[instACnt];
            int offs = 0;
            for( int p=0; p < itemV.size(); ++p ) {
                Item item = (Item)itemV.elementAt(p);
                System.arraycopy(item.instA_, 0, instA, offs, item.instA_.length);
                offs += item.instA_.length;
            }
            TopoDurSkip topo;
            if( topos.find(name).isNull() ) {
                // A new topology starts with all costs at zero, and the loop below sets the real
                // values.
                topo = new TopoDurSkip(name, instA, 0.0F, 0.0F, 0.0F);
                topos.put(topo);
            }
            else {
                // Unlike the other descriptors, this one does not leave an existing topology as it
                // is, because the loop below overwrites its costs from the items. The cast throws
                // ClassCastException if the name belongs to another topology class.
                topo = (TopoDurSkip)topos.get(name);
            }
            // Apply each item's costs to every inst it covers
            int k = 0;
            // k counts positions across all items, matching the joined instA; with runs of 2 and
            // 3, positions 0-1 take the first item's costs and positions 2-4 take the second
            // item's.
            for( int i = 0; i < itemV.size(); ++i ) {
                Item item = (Item)itemV.elementAt(i);
                for( int p=0; p < item.instA_.length; ++p ) {
                    topo.setLoopCost(k, item.loopCost_);
                    topo.setFwdCost(k, item.fwdCost_);
                    topo.setSkipCost(k, item.skipCost_);
                    ++k;
                }
            }
            if( store ) {
                setObject(topo);
            }
            return topo;
        }

        public final Class getType() {
            return TopoDurSkip.class;
        }
    }

    public static class Item {
        public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
            public Descriptor(String namespaceURI, Attributes attribs, Node firstNode, Document document) throws Throwable {
                super(namespaceURI, attribs, firstNode, document);
            }

            public Item buildObject(TopoMap topos, boolean store) throws Throwable {
                float loopCost = getFloatAttribute("loopCost", 0.0F);
                float fwdCost = getFloatAttribute("fwdCost", 0.0F);
                float skipCost = getFloatAttribute("skipCost", 0.0F);
                // Costs missing from the element default to 0, and the child nodes become this
                // item's inst indices.
                int[] instA = topos.getInstMap().parse(getChildNodes());
                return new Item(instA, loopCost, fwdCost, skipCost);
            }

            public final Class getType() {
                return Item.class;
            }
        }
        public Item(int[] instA, float loopCost, float fwdCost, float skipCost) {
            instA_ = instA;
            loopCost_ = loopCost;
            fwdCost_ = fwdCost;
            skipCost_ = skipCost;
        }

        public int[] instA_;
        public float loopCost_;
        public float fwdCost_;
        public float skipCost_;
    }

}
