/* Stand-in for the JSAPI 1.0 API (not product code): a speech recognizer. */
package javax.speech.recognition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.speech.Engine;
import javax.speech.VendorDataException;

public interface Recognizer extends Engine {
    long LISTENING = 1L << 32;
    long PROCESSING = 1L << 33;
    long SUSPENDED = 1L << 34;
    long FOCUS_ON = 1L << 48;
    long FOCUS_OFF = 1L << 49;

    void addResultListener(ResultListener listener);

    void removeResultListener(ResultListener listener);

    void commitChanges() throws GrammarException;

    void deleteRuleGrammar(RuleGrammar grammar);

    void forceFinalize(boolean flush);

    DictationGrammar getDictationGrammar(String name);

    RecognizerProperties getRecognizerProperties();

    RuleGrammar getRuleGrammar(String name);

    SpeakerManager getSpeakerManager();

    RuleGrammar[] listRuleGrammars();

    RuleGrammar loadJSGF(Reader jsgf) throws GrammarException, IOException;

    RuleGrammar loadJSGF(URL base, String grammarName)
            throws GrammarException, MalformedURLException, IOException;

    RuleGrammar loadJSGF(URL base, String grammarName, boolean loadImports, boolean reloadGrammars,
            Vector loadedGrammars) throws GrammarException, MalformedURLException, IOException;

    RuleGrammar newRuleGrammar(String name);

    Grammar readVendorGrammar(InputStream input) throws VendorDataException, IOException;

    Result readVendorResult(InputStream input) throws VendorDataException, IOException;

    void writeVendorGrammar(OutputStream output, Grammar grammar) throws IOException;

    void writeVendorResult(OutputStream output, Result result) throws IOException;

    void requestFocus();

    void releaseFocus();

    void suspend();
}
