/* Stand-in for the JSAPI 1.0 API (not product code): a change of a result. */
package javax.speech.recognition;

import javax.speech.SpeechEvent;

public class ResultEvent extends SpeechEvent {
    public static final int RESULT_CREATED = 801;
    public static final int RESULT_UPDATED = 802;
    public static final int GRAMMAR_FINALIZED = 803;
    public static final int RESULT_ACCEPTED = 804;
    public static final int RESULT_REJECTED = 805;
    public static final int AUDIO_RELEASED = 806;
    public static final int TRAINING_INFO_RELEASED = 807;

    public ResultEvent(Result source, int id, boolean tokenFinalized,
            boolean unfinalizedTokensChanged) {
        // Both flags are dropped here; JSAPI's ResultEvent keeps them for isTokenFinalized and
        // isUnfinalizedTokensChanged.
        super(source, id);
    }
}
