// README example: trains the structure detector on the BWI sample reports, then prints the
// sections that the document grammar examples/bwi/report.gram gives a report file named on the
// command line.
import com.jalmevan.xcalibur.bwi.DocumentFactory;
import com.jalmevan.xcalibur.bwi.IDetectorVocab;
import com.jalmevan.xcalibur.bwi.IDocument;
import com.jalmevan.xcalibur.bwi.StructureDetector;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;

public class SplitReport {
    public static void main(String[] args) throws Exception {
        // One vocabulary object is passed to every training document's construction, so all three
        // share it.
        IDetectorVocab vocab = DocumentFactory.constructVocab();
        IDocument[] train = new IDocument[3];
        // Files are numbered from 1, so i + 1 reads report1.txt to report3.txt, relative to the
        // working directory.
        for (int i = 0; i < train.length; i++)
            train[i] = DocumentFactory.construct(new FileReader("examples/bwi/report" + (i + 1) + ".txt"), vocab);
        StructureDetector detector = new StructureDetector(train, 1, 20);

        GrammarSet model = new GrammarSet();
        RuleGrammarJsgf.loadJsgf(new FileReader("examples/bwi/report.gram"), false, model);
        // The grammar loaded into model is handed to the detector before process runs.
        detector.setGrammar(model);

        // The report text is stripped of leading and trailing whitespace before it is processed.
        StructureDetector.ReportSection[] sections = detector.process(Files.readString(Path.of(args[0])).strip());
        System.out.println();
        // A null result prints a notice, and the loop's own null test then skips it instead of
        // throwing.
        if (sections == null)
            System.out.println("no structure found");
        for (int i = 0; sections != null && i < sections.length; i++)
            System.out.println("[" + sections[i].getType() + "] " + sections[i].getTitle() + " | " + sections[i].getText());
    }
}
