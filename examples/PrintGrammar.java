// README example: loads the JSGF grammar file given on the command line, with its imports resolved
// against a root directory (second argument, default the file's directory), and prints it back as
// JSGF and as SAPI XML.
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

public class PrintGrammar {
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        File root = (args.length > 1) ? new File(args[1]) : file.getAbsoluteFile().getParentFile();
        GrammarSet grammars = new GrammarSet();
        try (Reader in = new FileReader(file)) {
            RuleGrammarJsgf grammar = RuleGrammarJsgf.loadJsgf(root.toURI().toURL(), in, true, grammars);
            System.out.println(grammar);
            System.out.println(grammar.toMsSapiString(0));
            System.out.println("grammars in the set: " + String.join(", ", grammars.listGrammars()));
        }
    }
}
