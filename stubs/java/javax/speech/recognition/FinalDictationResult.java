/* Stand-in for the JSAPI 1.0 API (not product code): a finalized result of a dictation grammar. */
package javax.speech.recognition;

public interface FinalDictationResult extends FinalResult {
}
