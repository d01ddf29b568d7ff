/*
 * Tests the regular-expression, word-map and word/class filters, built directly or from an XML
 * config. parse() writes the config and the word map into one temporary folder, then builds a
 * Document rooted there. Each test pushes text through a filter's string form, which adds "\n"
 * after each line, or its reader form, which ends lines with the platform separator.
 */
package com.jalmevan.xcalibur.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // with a blank line, a line without keys and a prefix line without its prefix, which add nothing
    private static final String MAP = "__new_york = nyc NY\n\n@@city@boston = abz\nnone =\nmed = #prefix# medic\nmedi = #prefix#\n";

    private Document parse(String xml) throws Exception {
        File dir = tmp.newFolder();
        // The map is written beside the config, so the relative wordMapFile='words.map' resolves
        // against the Document's base folder.
        Files.writeString(new File(dir, "words.map").toPath(), MAP);
        File config = new File(dir, "filters.xml");
        Files.writeString(config.toPath(), xml);
        Document doc = new Document(config.getParent());
        new Parser(doc).parse(config.getPath());
        return doc;
    }

    /** Both filters from one config file, the word map found beside it. */
    @Test
    public void buildsBothFiltersFromXmlAndFiltersText() throws Throwable {
        Document doc = parse("<filters>\n"
                + " <RegExpFilter id='re' class='com.jalmevan.xcalibur.lm.RegExpFilter' name='re' doRuleCounting='true'>\n"
                + "  <args><array>\n"
                + "   <sub class='com.jalmevan.xcalibur.lm.RegExpSub' id='pct' regex='(\\d+) percent' substitution='$1%'/>\n"
                + "   <sub class='com.jalmevan.xcalibur.lm.RegExpSub' id='dr' regex='\\bDr\\.' substitution='doctor'/>\n"
                + "  </array></args>\n"
                + " </RegExpFilter>\n"
                + " <WordCdsFilter id='cds' class='com.jalmevan.xcalibur.lm.WordCdsFilter' wordMapFile='words.map'/>\n"
                + "</filters>\n");

        RegExpFilter re = (RegExpFilter) doc.forName("re").getObject(true);
        // "Dr." becomes "doctor" and each "N percent" becomes "N%" through the captured group $1.
        assertEquals("doctor Smith got 5% of 10%", re.filter("Dr. Smith got 5 percent of 10 percent"));

        WordCdsFilter cds = (WordCdsFilter) doc.forName("cds").getObject(true);
        // None of the three flags is set in this config, so all are on by default.
        assertTrue(cds.getRemovePttMarker() && cds.getRemoveUnkMarker() && cds.getSplitMultiWords());
        // unr_nyc and UNK_NY lose their markers, both map to __new_york and are split into "new
        // york"; abz maps to @@city@boston, of which only @@city@ is kept.
        assertEquals("new york new york @@city@", cds.filter("unr_nyc UNK_NY abz"));
    }

    @Test
    public void regExpFilterRunsPriorFilterFirstAndCountsMatchingInputs() throws Exception {
        RegExpFilter f = new RegExpFilter("f");
        // Rules run in the order added: runs of a become b, then each b becomes $.
        f.addSubstitution("a", "a+", "b", true);
        f.addSubstitution("cost", "b", "$", false);
        WordMapFilter prior = new WordMapFilter();
        prior.add("x", "aaa");
        f.setPriorTextFilter(prior);

        // The prior map turns x into aaa, which the rules turn into b and then $; the string form
        // adds the trailing "\n".
        assertEquals("$\n", f.filter("x"));
        // Removed so the reader input below goes straight to the rules.
        f.setPriorTextFilter(null);
        StringWriter out = new StringWriter();
        f.filter(reader("aa c\nd\n"), out);
        // "aa c" becomes "$ c", while "d" matches no rule and is kept.
        assertEquals(String.format("$ c%nd%n"), out.toString());

        RegExpSub first = (RegExpSub) getSubs(f)[0];
        assertEquals(2, first.ruleCounter_);
        f.clearRuleCounters();
        assertEquals(0, first.ruleCounter_);
    }

    /** A reader of the text, as a filter gets one from a file. */
    private static Reader reader(String s) {
        return new InputStreamReader(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    private static Object[] getSubs(RegExpFilter f) throws Exception {
        // Reads the private list of substitutions to reach a rule's counter.
        java.lang.reflect.Field field = RegExpFilter.class.getDeclaredField("regExpSubsA_");
        field.setAccessible(true);
        return ((java.util.List<?>) field.get(f)).toArray();
    }

    @Test
    public void wordMapPrefersExactEntriesThenTheShortestPrefix() throws Exception {
        WordMapFilter f = new WordMapFilter();
        f.loadMap(new StringReader(MAP));

        assertEquals("__new_york", f.map("nyc"));
        // medicine has no exact entry, but it starts with the prefix medic of med.
        assertEquals("med", f.map("medicine"));
        // medi is shorter than the prefix medic and has no entry, so it comes back unchanged.
        assertEquals("medi", f.map("medi"));
        f.add("medicine", "drug");
        // An exact entry wins over the prefix match.
        assertEquals("drug", f.map("medicine"));
        // Unmapped words such as "other" pass through unchanged, and the last line gets a "\n"
        // too.
        assertEquals("__new_york other\nmed\n", f.filter("nyc other\nmedics"));
        // a line of only whitespace gives an empty line, and the lines after it are still read
        StringWriter out = new StringWriter();
        f.filter(reader("nyc\n \t\nmedics\n"), out);
        assertEquals(String.format("__new_york%n%nmed%n"), out.toString());
    }

    @Test
    public void wordCdsFilterAppliesItsMappingRulesAndFlags() throws Throwable {
        Document doc = parse("<WordCdsFilter id='m' class='com.jalmevan.xcalibur.lm.WordCdsFilter' wordMapFile='words.map'"
                + " classMappingRule='MAP2MEMBER' removeUnkMarker='false' splitMultiWords='false'/>");
        WordCdsFilter f = (WordCdsFilter) doc.forName("m").getObject(false);

        // MAP2MEMBER turns rel_abz into boston. UNK_NY keeps its marker, and __new_york is not
        // split, since both flags are off.
        assertEquals("boston UNK_NY __new_york", f.filter("rel_abz UNK_NY nyc"));
        f.setClassMappingRule(WordCdsFilter.ClassMappingRule.NOMAPPING);
        StringWriter out = new StringWriter();
        // NOMAPPING keeps the whole key @@city@boston; the double space becomes one, and unr_ is
        // still removed because removePttMarker keeps its default.
        f.filter(reader("abz  unr_nyc\n"), out);
        assertEquals(String.format("@@city@boston __new_york%n"), out.toString());
        out.getBuffer().setLength(0);
        f.filter(reader("abz\n  \nnyc\n"), out);
        assertEquals(String.format("@@city@boston%n%n__new_york%n"), out.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownClassMappingRuleStopsTheBuild() throws Throwable {
        // map2class is not accepted as a rule name, so building the object throws.
        parse("<WordCdsFilter id='m' class='com.jalmevan.xcalibur.lm.WordCdsFilter' classMappingRule='map2class'/>")
                .forName("m").getObject(false);
    }

    @Test
    public void falseValuesTurnFlagsOff() throws Throwable {
        WordCdsFilter f = (WordCdsFilter) parse("<WordCdsFilter id='m' class='com.jalmevan.xcalibur.lm.WordCdsFilter'"
                + " removePttMarker='false'/>").forName("m").getObject(false);
        assertFalse(f.getRemovePttMarker());
        // With removePttMarker off, the unr_ marker and the unmapped word pass through as given.
        assertEquals("unr_x", f.filter("unr_x"));
    }
}
