/* Stand-in for the JSAPI 1.0 API (not product code): listener for grammar events. */
package javax.speech.recognition;

import java.util.EventListener;

public interface GrammarListener extends EventListener {
    void grammarActivated(GrammarEvent e);

    void grammarChangesCommitted(GrammarEvent e);

    void grammarDeactivated(GrammarEvent e);
}
