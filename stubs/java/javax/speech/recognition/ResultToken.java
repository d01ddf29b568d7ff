/* Stand-in for the JSAPI 1.0 API (not product code): one token of a result. */
package javax.speech.recognition;

public interface ResultToken {
    String getWrittenText();
}
