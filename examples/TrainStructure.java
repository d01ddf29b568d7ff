// README example: trains the structure detector on labelled documents, prints it as XML, reads that
// XML back through the XML framework and prints the markup of a new text.
// Arguments: <labelled document>... <new text>
import com.jalmevan.xcalibur.bwi.DocumentFactory;
import com.jalmevan.xcalibur.bwi.IDetectorVocab;
import com.jalmevan.xcalibur.bwi.IDocument;
import com.jalmevan.xcalibur.bwi.StructureDetector;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

public class TrainStructure {
    public static void main(String[] args) throws Throwable {
        IDetectorVocab vocab = DocumentFactory.constructVocab();
        // The last argument is the new text, so every argument before it is a training document.
        // With no arguments the size is negative and this throws NegativeArraySizeException.
        IDocument[] train = new IDocument[args.length - 1];
        for (int i = 0; i < train.length; i++)
            train[i] = DocumentFactory.construct(new FileReader(args[i]), vocab);

        StringWriter xml = new StringWriter();
        new StructureDetector(train, 1, 20).writeXml(xml);
        System.out.println(xml);

        // The XML goes through a temporary file because Parser reads a path. The Document is
        // rooted at that file's directory.
        File file = File.createTempFile("structure", ".xml");
        try (FileWriter out = new FileWriter(file)) {
            out.write(xml.toString());
        }
        Document doc = new Document(file.getParent());
        new Parser(doc).parse(file.getPath());
        // The detector's element is named main, and the cast fails if it builds anything else.
        StructureDetector detector = (StructureDetector) doc.forName("main").getObject(true);
        // The temporary file is removed only after the detector has been built from it.
        file.delete();

        System.out.println(detector.markup(Files.readString(Path.of(args[args.length - 1]))).toString(true));
    }
}
