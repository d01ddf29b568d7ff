/* Stand-in for the JSAPI 1.0 API (not product code): a ResultListener that ignores every event. */
package javax.speech.recognition;

public class ResultAdapter implements ResultListener {
    public void audioReleased(ResultEvent e) {
    }

    public void grammarFinalized(ResultEvent e) {
    }

    public void resultAccepted(ResultEvent e) {
    }

    public void resultCreated(ResultEvent e) {
    }

    public void resultRejected(ResultEvent e) {
    }

    public void resultUpdated(ResultEvent e) {
    }

    public void trainingInfoReleased(ResultEvent e) {
    }
}
