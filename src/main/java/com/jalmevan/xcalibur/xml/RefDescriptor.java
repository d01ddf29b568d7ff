package com.jalmevan.xcalibur.xml;

/**
 * An element with an idref attribute: stands for the object of the descriptor with that id.
 */
public class RefDescriptor extends Descriptor {
    public RefDescriptor(String name, Attributes attribs, Node parent, Document doc) {
        super(name, attribs, parent, doc);
    }

    public Object buildObject(boolean recompile) throws Throwable {
        // Object as the wanted type accepts whatever the referenced descriptor builds.
        return resolveRef(Object.class, recompile);
    }

    /**
     * The type of the referenced descriptor, or null while the id is unknown.
     */
    @Override
    public Class getType() {
        // Looked up anew on each call, not cached, so a descriptor added to the document later is
        // found.
        Descriptor d = getDocument().forName(attribs_.getProperty("idref"));

        return (d == null) ? null : d.getType();
    }
}
