package com.jalmevan.xcalibur.xml;

import java.io.File;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a configuration file into a Document's descriptors.
 * <ul>
 * <li>An element with a class attribute becomes a descriptor of class "class$Descriptor", made
 * with (tag, attributes, parent, document) and appended to the enclosing descriptor;</li>
 * <li>&lt;args&gt; holds the enclosing descriptor's positional arguments, &lt;array&gt; an array
 * argument, an element with idref a reference to the descriptor with that id;</li>
 * <li>&lt;property name value/&gt; becomes a Property, and text other than white space a Text of
 * the enclosing descriptor;</li>
 * <li>any other element only groups its children;</li>
 * <li>an id attribute registers the descriptor in the document.</li>
 * </ul>
 * A DOCTYPE naming XCalibur.dtd gets the DTD of this package, which gives default class
 * attributes.
 */
public class Parser {
    private final Document doc_;

    public Parser(Document doc) {
        doc_ = doc;
    }

    public void parse(String path) throws Exception {
        // A new Handler per parse, so the element stack and text buffer start empty each time.
        SAXParserFactory.newInstance().newSAXParser().parse(new File(path), new Handler());
    }

    private class Handler extends DefaultHandler {
        /** The node each open element adds to; null for a top-level element. */
        private final LinkedList<Node> stack_ = new LinkedList<Node>();
        /**
         * SAX may deliver one text in several chunks, so they are collected until the next tag.
         */
        private StringBuilder text_ = new StringBuilder();

        @Override
        public void characters(char[] ch, int start, int length) {
            text_.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Flushed before the pop, while the ending element is still on top and owns the text.
            flushText();
            stack_.pop();
        }

        private void flushText() {
            Node parent = stack_.peek();

            // Only descriptors keep text; text that is only white space is dropped, and kept text
            // is not trimmed.
            if (parent instanceof Descriptor && !text_.toString().trim().isEmpty())
                ((Descriptor) parent).appendChild(new Text(text_.toString(), parent));
            text_ = new StringBuilder();
        }

        @Override
        public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
            // Null makes the parser resolve the entity its usual way.
            if (systemId != null && systemId.endsWith("/XCalibur.dtd"))
                return new org.xml.sax.InputSource(Parser.class.getResourceAsStream("XCalibur.dtd"));
            return null;
        }

        @Override
        public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes saxAttribs)
                throws org.xml.sax.SAXException {
            // Flushing here adds text that stands before a child element ahead of that child,
            // keeping document order.
            flushText();

            // peek gives null both for an empty stack and for a top-level grouping element.
            Node parent = stack_.peek();
            Attributes attribs = new Attributes();

            // Attributes are keyed by qualified name.
            for (int i = 0; i < saxAttribs.getLength(); i++)
                attribs.put(saxAttribs.getQName(i), saxAttribs.getValue(i));

            Node node;

            try {
                // The order of tests matters: args and property go by tag first, and a class
                // attribute wins over array and idref.
                if (qName.equals("args")) {
                    Args args = new Args(parent);
                    ((Descriptor) parent).setArgs(args);
                    node = args;
                } else if (qName.equals("property")) {
                    node = new Property(attribs.get("name"), attribs.get("value"), parent);
                } else if (attribs.get("class") != null) {
                    // The class needs a nested Descriptor class with this public four-argument
                    // constructor; reflection failures, including exceptions the constructor
                    // throws, become a SAXException.
                    node = (Node) Class.forName(attribs.get("class") + "$Descriptor")
                            .getConstructor(String.class, Attributes.class, Node.class, Document.class)
                            .newInstance(qName, attribs, parent, doc_);
                } else if (qName.equals("array")) {
                    node = new ArrayDescriptor(qName, attribs, parent, doc_);
                } else if (attribs.get("idref") != null) {
                    node = new RefDescriptor(qName, attribs, parent, doc_);
                } else {
                    // A grouping element reuses its parent, so its children attach to the
                    // enclosing node.
                    node = parent;
                }
            } catch (ReflectiveOperationException e) {
                throw new org.xml.sax.SAXException("<" + qName + ">: no descriptor for class " + attribs.get("class"), e);
            }

            // The node != parent test keeps grouping elements from being added to their parent
            // again.
            if (node != parent && node instanceof Descriptor) {
                // A descriptor within args becomes an argument of the args owner rather than a
                // child of it.
                if (parent instanceof Args)
                    ((Descriptor) parent.getParentNode()).addArgument((Descriptor) node);
                else if (parent instanceof Descriptor)
                    ((Descriptor) parent).appendChild(node);
                // Only descriptors are registered; an id on a grouping element, property or args
                // is ignored.
                if (attribs.get("id") != null)
                    doc_.put(attribs.get("id"), (Descriptor) node);
            } else if (node instanceof Property && parent instanceof Descriptor) {
                ((Descriptor) parent).appendChild(node);
            }
            // Every element is pushed, grouping ones included, so the pop in endElement always
            // matches it.
            stack_.push(node);
        }
    }
}
