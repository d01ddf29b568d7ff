/* Stand-in for the JSAPI 1.0 API (not product code): listener for result events. */
package javax.speech.recognition;

import java.util.EventListener;

public interface ResultListener extends EventListener {
    void audioReleased(ResultEvent e);

    void grammarFinalized(ResultEvent e);

    void resultAccepted(ResultEvent e);

    void resultCreated(ResultEvent e);

    void resultRejected(ResultEvent e);

    void resultUpdated(ResultEvent e);

    void trainingInfoReleased(ResultEvent e);
}
