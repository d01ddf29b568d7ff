/*
 * Writes each XML config to a temporary file and parses it into a Document, then checks the
 * objects the descriptors build. Ids are registered, a ref resolves to the object with that id,
 * and an array argument is built. Text and property children become child nodes, and relative
 * hrefs resolve against the config's folder. The failure cases are also checked: a ref to an
 * undeclared id ends in InstantiationException, and a class attribute whose class has no nested
 * Descriptor ends in SAXException. A last case shows which buildObject overload is picked.
 */
package com.jalmevan.xcalibur.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.lm.RegExpFilter;
import com.jalmevan.xcalibur.lm.RegExpSub;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String LM = "com.jalmevan.xcalibur.lm.";

    /**
     * The Document is rooted at the temporary folder, so relative hrefs resolve there, as the
     * check of href2fileName shows.
     */
    private Document parse(String xml) throws Exception {
        File config = tmp.newFile("config.xml");
        Files.writeString(config.toPath(), xml);
        Document doc = new Document(config.getParent());
        new Parser(doc).parse(config.getPath());
        return doc;
    }

    /** An object graph with ids, a reference, an array argument and text children. */
    @Test
    public void buildsObjectGraphWithReferencesArraysAndText() throws Throwable {
        Document doc = parse("<config>\n"
                + " <sub id='shared' class='" + LM + "RegExpSub' regex='colour' substitution='color'/>\n"
                + " <RegExpFilter id='re' class='" + LM + "RegExpFilter'>\n"
                + "  <args><array><ref idref='shared'/><sub class='" + LM + "RegExpSub' regex='x+' substitution='y'/></array></args>\n"
                + "  two words\n"
                + "  <property name='k' value='v'/>\n"
                + " </RegExpFilter>\n"
                + "</config>");

        Descriptor d = doc.forName("re");
        RegExpFilter filter = (RegExpFilter) d.getObject(true);
        // Both substitutions reach the filter: the shared one turns "colour" into "color" and the
        // inline one turns "xx" into "y".
        assertEquals("color y", filter.filter("colour xx"));
        // getObject(true) stored the built object, so getObject(false) returns the same instance
        // instead of building a new one.
        assertSame(filter, d.getObject(false));
        // The filter's text contains the shared object's text, which shows that the ref passed the
        // object whose id is "shared".
        assertTrue(filter.toString().contains(doc.forName("shared").getObject(false).toString()));

        Iterator<Text> texts = d.getChildNodeIterator(Text.class, false);
        // The loose text "two words" is kept as a Text child; splitting it on space and newline
        // gives 2 tokens.
        assertEquals(2, texts.next().getTokenizer(" \n").countTokens());
        assertEquals("v", ((Property) d.getChildNodeIterator(Property.class, false).next()).getObject(false));
        // A relative href is joined to the document folder; an absolute one is returned as it is.
        assertEquals(new File(tmp.getRoot(), "a.txt").getPath(), doc.href2fileName("a.txt"));
        assertEquals("/abs/a.txt", doc.href2fileName("/abs/a.txt"));
    }

    @Test(expected = InstantiationException.class)
    public void unknownReferenceFailsTheBuild() throws Throwable {
        parse("<RegExpFilter id='re' class='" + LM + "RegExpFilter'><args><array><ref idref='none'/></array></args></RegExpFilter>")
                .forName("re").getObject(false);
    }

    /**
     * java.lang.String declares no nested Descriptor class, so parsing rejects the element.
     */
    @Test(expected = org.xml.sax.SAXException.class)
    public void classWithoutDescriptorIsRejected() throws Throwable {
        parse("<x class='java.lang.String'/>");
    }

    /** An overload with a parameter after all arguments is no match; the other one is taken. */
    public static class Probe {
        /**
         * The parser finds this class as the nested Descriptor of Probe; it keeps the
         * four-argument constructor of the base class.
         */
        public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
            public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
                super(name, attribs, parent, doc);
            }

            /**
             * This overload has a parameter after the store flag and must not be chosen; if it
             * were, it would return null and the test would fail.
             */
            public Object buildObject(boolean store, String extra) {
                return null;
            }

            public Object buildObject(RegExpSub sub, boolean store) {
                return new Probe();
            }
        }
    }

    @Test
    public void overloadWithTrailingExtraParameterIsPassedOver() throws Throwable {
        Object o = parse("<p id='p' class='" + Probe.class.getName() + "'/>").forName("p").getObject(false);
        assertTrue(o instanceof Probe);
    }
}
