/*
 * Trains StructureDetector on labelled example reports and checks it from several sides: a round
 * trip through XML and the xml Parser, boundary labels on new text, splitting into sections under
 * a JSGF document grammar, and the labelled text form of documents. train(n) reads
 * examples/bwi/report1.txt to reportN.txt into one shared vocabulary and then builds the detector
 * with the arguments 1 and 20. sections() attaches the grammar and flattens the returned sections
 * into type|title|text lines, so each case compares one string.
 */
package com.jalmevan.xcalibur.bwi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StructureDetectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String NEW_TEXT = "HISTORY : Headache for a week .\nEXAM : Alert and oriented .\nPLAN : Review in two weeks .";

    private static StructureDetector train() throws Exception {
        return train(3);
    }

    private static StructureDetector train(int n) throws Exception {
        IDetectorVocab vocab = DocumentFactory.constructVocab();
        IDocument[] docs = new IDocument[n];
        for (int i = 0; i < docs.length; i++)
            docs[i] = DocumentFactory.construct(new FileReader("examples/bwi/report" + (i + 1) + ".txt"), vocab);
        return new StructureDetector(docs, 1, 20);
    }

    /** A trained detector written as XML and read back through the XML framework. */
    @Test
    public void trainedDetectorRoundTripsThroughXml() throws Throwable {
        StructureDetector trained = train();
        StringWriter xml = new StringWriter();
        trained.writeXml(xml);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences; seven BoundaryDetector elements are expected.
        assertEquals(5 + 2, xml.toString().split("<BoundaryDetector ", -1).length - 1);
        assertTrue(xml.toString().contains("<FieldDetector "));

        File file = tmp.newFile("structure.xml");
        Files.writeString(file.toPath(), xml.toString());
        // The Document is rooted at the file's folder, and the parsed detector is fetched under
        // the name "main".
        Document doc = new Document(file.getParent());
        new Parser(doc).parse(file.getPath());
        StructureDetector read = (StructureDetector) doc.forName("main").getObject(true);

        // Marking up the same text with the trained and the reloaded detector must give identical
        // labelled output.
        assertEquals(trained.markup(NEW_TEXT).toString(true), read.markup(NEW_TEXT).toString(true));
        StringWriter again = new StringWriter();
        read.writeXml(again);
        // Writing the reloaded detector must reproduce the first XML byte for byte.
        assertEquals(xml.toString(), again.toString());
    }

    /** Boundaries the training documents taught are marked in a new text. */
    @Test
    public void marksUpNewTextAtTaughtBoundaries() throws Exception {
        IDocument marked = train().markup(NEW_TEXT);
        // tokens: HISTORY : Headache for a week . <CR> EXAM : Alert and oriented . <CR> PLAN ...
        assertArrayEquals(new int[] {0}, marked.getLabels("SectionCue_History"));
        // Tokens are HISTORY 0, ':' 1, Headache 2 and so on; the line breaks are tokens 7 and 14,
        // where the History and Exam ends are expected.
        assertArrayEquals(new int[] {2}, marked.getLabels("SectionBegin_History"));
        assertArrayEquals(new int[] {7}, marked.getLabels("SectionEnd_History"));
        assertArrayEquals(new int[] {8}, marked.getLabels("SectionBegin_Exam"));
        assertArrayEquals(new int[] {14}, marked.getLabels("SectionEnd_Exam"));
    }

    private static String sections(StructureDetector detector, String text) throws Exception {
        GrammarSet grammars = new GrammarSet();
        RuleGrammarJsgf.loadJsgf(new FileReader("examples/bwi/report.gram"), false, grammars);
        detector.setGrammar(grammars);
        StringBuilder b = new StringBuilder();
        for (StructureDetector.ReportSection s : detector.process(text))
            b.append(s.getType()).append('|').append(s.getTitle()).append('|').append(s.getText()).append('\n');
        return b.toString();
    }

    /** Detectors of two labelled reports and the document grammar split a third report. */
    @Test
    public void splitsReportIntoSections() throws Exception {
        String text = "HISTORY : Knee pain after a fall .\nEXAM : Mild swelling . No instability .\nPLAN : X-ray of the left knee .";
        // Only History is expected to get a title, "HISTORY :"; for Exam and Plan the cue stays in
        // the text.
        assertEquals("History|HISTORY :|Knee pain after a fall .\nExam||EXAM : Mild swelling . No instability .\n"
                + "Plan||PLAN : X-ray of the left knee .\n", sections(train(2), text));
    }

    /** A boundary out of place is deleted and the missing one inserted, not an error. */
    @Test
    public void boundariesOutsideTheGrammarAreRepaired() throws Exception {
        // No period or line break comes before EXAM, yet three sections in grammar order are still
        // expected, with History's text ending at "arms".
        String text = "HISTORY : Rash on both arms EXAM : Skin dry .\nPLAN : Cream .";
        assertEquals("History|HISTORY :|Rash on both arms\nExam||EXAM : Skin dry .\nPlan||PLAN : Cream .\n",
                sections(train(2), text));
    }

    @Test
    public void labelledFileFormRoundTrips() throws Exception {
        IDetectorVocab vocab = DocumentFactory.constructVocab();
        IDocument d = DocumentFactory.construct(new FileReader("examples/bwi/report2.txt"), vocab);
        // The range 14 to 16 covers two tokens, "Temperature" at 14 and "38.5" at 15, where the
        // field begins.
        assertArrayEquals(new int[] {15}, d.getLabels("FieldBegin_Temperature"));
        assertEquals("Temperature 38.5", d.toString(14, 16));
        assertEquals("EXAM :", d.toString(9, 11));
        IDocument back = DocumentFactory.construct(new java.io.StringReader(d.toString(true)), vocab);
        assertEquals(d.toString(true), back.toString(true));
        // The start-char array has one more entry than there are tokens; the last entry must equal
        // the length of the unlabelled text.
        assertEquals(d.getTokenStartChar()[d.getTokenN()], d.toString(false).length());

        d.setLabels("", new int[] {1});
        d.setLabels("Empty", new int[0]);
        // Setting labels under an empty name and setting an empty label list must leave the label
        // names equal to those of the re-parsed copy.
        assertArrayEquals(back.getLabelNames(), d.getLabelNames());
    }
}
