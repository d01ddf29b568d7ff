/*
 * Tests LabelPronMapper, which maps the insts of labelled words onto a dictionary pronunciation.
 * Each test writes an inst table, a dictionary and a label file into a temporary folder and wires
 * them through an XML config parsed into a Document. It then builds the mapper from that document,
 * runs it over a LabelMap and reads the resulting inst names back with insts. The first test
 * builds mappers over a Dict reference, with and without preserved attributes. The second builds
 * one from a recognizer whose dictionaries supply the prons.
 */
package com.jalmevan.xcalibur.hmm;

import static org.junit.Assert.assertEquals;

import anymodal.recognition.RecognizerSyncNatives;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.recognition.RecognizerSync;
import com.jalmevan.xcalibur.word.VocabBase;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.recognition.RecognizerFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LabelPronMapperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These attributes are shared by every mapper element: the class to build and the inst
     * attribute named phone.
     */
    private static final String MAPPER = "class='com.jalmevan.xcalibur.hmm.LabelPronMapper' phoneAttrib='phone'";

    /** The label's inst names, words separated by " | ". */
    private static String insts(Label label) {
        StringBuilder s = new StringBuilder();
        // Walks the insts of the whole label. A word boundary after the first inst adds " | " and
        // any other later inst adds a single space, so two three-inst words print as "k ae t | k
        // ae t".
        for (LabelItemIterator li = label.begin(); !li.isNull(); li.nextInst())
            s.append(li.isWordBoundary() && s.length() > 0 ? " | " : (s.length() > 0) ? " " : "").append(li.getInstName());
        return s.toString();
    }

    /**
     * A word whose label insts spell a dictionary pron's phones is mapped onto that pron,
     * keeping the attributes of preserved insts; a word already in dictionary form is left alone.
     */
    @Test
    public void mapsLabelPronsOntoDictionaryProns() throws Throwable {
        // After the header, each line names an inst and its attributes. k_asp, ae_loud and t_rel
        // share their phone with k, ae and t, and the inst loud carries only the loud attribute.
        Files.writeString(tmp.newFile("insts.txt").toPath(), "# name attrib=value ...\n"
                + "k phone=k\nk_asp phone=k asp=1\nae phone=ae\nae_loud phone=ae loud=1\nt phone=t\nt_rel phone=t rel=1\n"
                + "loud loud=1\n");
        Files.writeString(tmp.newFile("dict.txt").toPath(), "cat k ae t\n");
        File labels = tmp.newFile("labels.txt");
        // Each line after the label line gives a number, the inst and, on the first inst of a
        // word, the word. utt1 holds cat twice: first with variant insts, then in dictionary form.
        Files.writeString(labels.toPath(), "label utt1\n0 k_asp cat\n5 ae_loud\n9 t_rel\n14 k cat\n18 ae\n22 t\n");
        File config = tmp.newFile("mapper.xml");
        // Objects refer to each other by idref inside args: the dictionary is built over the inst
        // map, and each mapper over the dictionary. The keep mapper differs from plain only by
        // preserveInsts='loud'.
        Files.writeString(config.toPath(), "<config>\n"
                + " <InstMap id='insts' class='com.jalmevan.xcalibur.inducer.InstMap' href='insts.txt'/>\n"
                + " <Dict id='dict' class='com.jalmevan.xcalibur.inducer.Dict' href='dict.txt'><args><ref idref='insts'/></args></Dict>\n"
                + " <LabelPronMapper id='plain' " + MAPPER + "><args><ref idref='dict'/></args></LabelPronMapper>\n"
                + " <LabelPronMapper id='keep' " + MAPPER + " preserveInsts='loud'><args><ref idref='dict'/></args></LabelPronMapper>\n"
                + "</config>");
        // The document is given the config's folder, where the href files are written.
        Document doc = new Document(config.getParent());
        new Parser(doc).parse(config.getPath());
        // The label maps are loaded with this same inst map, the one the dictionary was built
        // over.
        InstMap instMap = (InstMap) doc.forName("insts").getObject(true);

        // Each mapper gets a freshly loaded LabelMap, because map changes the labels it walks from
        // begin().
        LabelMap plain = LabelMap.loadObject(labels.getPath(), new VocabBase(), instMap);
        ((LabelMapper) doc.forName("plain").getObject(true)).map(plain.begin());
        // Without preservation, both words end as the dictionary's k ae t.
        assertEquals("k ae t | k ae t", insts(plain.get("utt1")));

        LabelMap kept = LabelMap.loadObject(labels.getPath(), new VocabBase(), instMap);
        ((LabelMapper) doc.forName("keep").getObject(true)).map(kept.begin());
        // With loud preserved, ae_loud becomes ae+loud: the pron's ae, keeping the loud attribute.
        // The second word, already in dictionary form, is unchanged.
        assertEquals("k ae+loud t | k ae t", insts(kept.get("utt1")));
        // ae+loud is not listed in insts.txt; the loop checks that it carries the same phone and
        // loud values as ae_loud.
        int aeLoud = instMap.forName("ae+loud");
        for (String attrib : new String[] {"phone", "loud"}) {
            int x = instMap.getAttribIndex(attrib);
            assertEquals(instMap.getAt(instMap.forName("ae_loud")).getValue(x, instMap), instMap.getAt(aeLoud).getValue(x, instMap));
        }
    }

    /**
     * Built with a recognizer, the mapper maps a label onto the prons of the recognizer's
     * dictionaries, in the InstMap of its acoustic model.
     */
    @Test
    public void recognizerMapperMapsOntoItsDictionaries() throws Throwable {
        // No loud inst is needed here; models.txt gives the HmmMap an entry for each phone of the
        // pron.
        Files.writeString(tmp.newFile("insts.txt").toPath(), "k phone=k\nk_asp phone=k asp=1\nae phone=ae\nt phone=t\nt_rel phone=t rel=1\n");
        Files.writeString(tmp.newFile("dict.txt").toPath(), "cat k ae t\n");
        Files.writeString(tmp.newFile("models.txt").toPath(), "k 1\nae 2\nt 3\n");
        File labels = tmp.newFile("labels.txt");
        Files.writeString(labels.toPath(), "label utt1\n0 k_asp cat\n5 ae\n9 t_rel\n");
        File config = tmp.newFile("recognizer.xml");
        Files.writeString(config.toPath(), "<config>\n"
                + " <InstMap id='insts' class='com.jalmevan.xcalibur.inducer.InstMap' href='insts.txt'/>\n"
                + " <Dict id='dict' class='com.jalmevan.xcalibur.inducer.Dict' href='dict.txt'><args><ref idref='insts'/></args></Dict>\n"
                + " <HmmMap id='hmms' class='com.jalmevan.xcalibur.hmm.HmmMap' href='models.txt'><args><ref idref='insts'/></args></HmmMap>\n"
                + " <Dictionary id='words' class='com.jalmevan.xcalibur.recognition.Dictionary' name='words'>"
                + "<args><ref idref='dict'/><ref idref='hmms'/></args></Dictionary>\n"
                + " <LabelPronMapper id='mapper' " + MAPPER + "/>\n"
                + "</config>");
        Document doc = new Document(config.getParent());
        new Parser(doc).parse(config.getPath());
        // The recognizer is constructed from the Dictionary element with id words in this same
        // document.
        RecognizerSync recognizer = RecognizerSyncNatives.of(RecognizerFactory.construct("words", doc));

        // The mapper element has no Dict argument, so buildObject is given the recognizer and
        // takes its prons from the recognizer's dictionaries.
        LabelMapper mapper = (LabelMapper) ((LabelPronMapper.Descriptor) doc.forName("mapper")).buildObject(null, recognizer, true);
        LabelMap map = LabelMap.loadObject(labels.getPath(), new VocabBase(), (InstMap) doc.forName("insts").getObject(true));
        mapper.map(map.begin());
        // Only k_asp and t_rel differ from the pron, and they come back as k and t.
        assertEquals("k ae t", insts(map.get("utt1")));
    }
}
