/* Stand-in engine (not product code): RecognizerContextGrammarFactory, a new inactive grammar context with an empty grammar set. */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.recognition.RecognizerFactoryNatives.Context;
import anymodal.recognition.RecognizerFactoryNatives.Engine;
import com.talmezo.grammar.GrammarSetFactory;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContextGrammar;

public final class RecognizerContextGrammarFactoryNatives {
    private RecognizerContextGrammarFactoryNatives() {
    }

    static IRecognizerContextGrammar construct(IRecognizer recognizer) {
        Engine e = Handles.get(recognizer);
        return context(e, e.dictionary);
    }

    static IRecognizerContextGrammar construct(IRecognizer recognizer, IDictionary dictionary) {
        return context(Handles.get(recognizer), Handles.get(dictionary));
    }

    private static IRecognizerContextGrammar context(Engine e, DictionaryBaseNatives.Words dictionary) {
        Context c = RecognizerFactoryNatives.context(e, false, dictionary, "grammar");
        c.grammars = GrammarSetFactory.construct();
        return Handles.wrap(IRecognizerContextGrammar.class, c);
    }
}
