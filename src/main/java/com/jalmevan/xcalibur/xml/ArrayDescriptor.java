package com.jalmevan.xcalibur.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An &lt;array&gt; argument: builds an Object[] of its children's objects, in order, which
 * Descriptor coerces to the array type that the buildObject parameter declares.
 */
public class ArrayDescriptor extends Descriptor {
    public ArrayDescriptor(String name, Attributes attribs, Node parent, Document doc) {
        super(name, attribs, parent, doc);
    }

    public Object buildObject(boolean store) throws Throwable {
        List<Object> elements = new ArrayList<Object>();
        NodeList nodes = getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            // Children are built with no argument object; null results are dropped, so three
            // children of which one gives null make an array of two.
            Object o = buildNode(nodes.item(i), null, store);

            if (o != null)
                elements.add(o);
        }

        // Always an Object[]; the coercion to the declared element type happens outside this
        // class.
        Object[] result = elements.toArray();

        // Only with store is the array kept as this descriptor's object.
        if (store)
            setObject(result);
        return result;
    }

    @Override
    public Class getType() {
        return Object[].class;
    }
}
