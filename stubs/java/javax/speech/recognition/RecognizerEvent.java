/* Stand-in for the JSAPI 1.0 API (not product code): a recognizer state change. */
package javax.speech.recognition;

import javax.speech.EngineEvent;

public class RecognizerEvent extends EngineEvent {
    public static final int RECOGNIZER_PROCESSING = 1200;
    public static final int RECOGNIZER_SUSPENDED = 1202;
    public static final int CHANGES_COMMITTED = 1203;
    public static final int FOCUS_GAINED = 1204;
    public static final int FOCUS_LOST = 1205;

    /**
     * The grammarException argument is dropped here, and there is no getGrammarException, unlike
     * JSAPI, which keeps the argument and returns it from that getter.
     */
    public RecognizerEvent(Recognizer source, int id, long oldEngineState, long newEngineState,
            GrammarException grammarException) {
        super(source, id, oldEngineState, newEngineState);
    }
}
