// README example: prints the spoken form of a sentence given on the command line, from the number
// and symbol grammars, mappings and exception tokens in examples/spoken, then the rule of all its
// spoken alternatives.
import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.tools.SpokenFormGenerator;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.io.Reader;

public class SpokenForm {
    public static void main(String[] args) throws Exception {
        String dir = "examples/spoken/";
        GrammarSet grammars = new GrammarSet();
        // Both grammar files load into one GrammarSet. The grammar names set below refer to
        // grammars in this set.
        for (String gram : new String[] {"numbers.gram", "symbols.gram"})
            try (Reader in = new TextReader(dir + gram)) {
                RuleGrammarJsgf.loadJsgf(in, false, grammars);
            }
        // no vocabulary: words are spoken as written (with one, words it lacks go to a spelling grammar)
        SpokenFormGenerator sfg = new SpokenFormGenerator(null, grammars);
        sfg.setNumberGrammarName("spoken.numbers");
        sfg.setSymbolGrammarName("spoken.symbols");
        sfg.setThroughToken("to");
        try (Reader in = new TextReader(dir + "exceptions.txt")) {
            sfg.readExceptions(in);
        }
        try (Reader in = new TextReader(dir + "mappings.txt")) {
            sfg.readMappings(in);
        }
        // All arguments are joined with single spaces into one written sentence.
        sfg.setWrittenForm(String.join(" ", args));
        System.out.println(sfg.generateSpokenForm());
        // generateSpokenForm gives a single spoken form, while this rule holds every alternative
        // and is printed as JSGF.
        System.out.println(RuleGrammarJsgfTools.toJsgfString(sfg.generateSpokenFormRule()));
    }
}
