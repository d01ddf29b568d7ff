/* Stand-in for the JSAPI 1.0 API (not product code): a grammar commit or (de)activation. */
package javax.speech.recognition;

import javax.speech.SpeechEvent;

public class GrammarEvent extends SpeechEvent {
    public static final int GRAMMAR_CHANGES_COMMITTED = 200;
    public static final int GRAMMAR_ACTIVATED = 201;
    public static final int GRAMMAR_DEACTIVATED = 202;

    private final boolean enabledChanged;
    private final boolean definitionChanged;
    private final GrammarException grammarException;

    public GrammarEvent(Grammar source, int id, boolean enabledChanged, boolean definitionChanged,
            GrammarException grammarException) {
        super(source, id);
        this.enabledChanged = enabledChanged;
        this.definitionChanged = definitionChanged;
        this.grammarException = grammarException;
    }

    public boolean getEnabledChanged() {
        return enabledChanged;
    }

    public boolean getDefinitionChanged() {
        return definitionChanged;
    }

    public GrammarException getGrammarException() {
        return grammarException;
    }
}
