/* Stand-in for the JSAPI 1.0 API (not product code): a grammar problem, with syntax details. */
package javax.speech.recognition;

import java.util.ArrayList;
import java.util.List;

import javax.speech.SpeechException;

public class GrammarException extends SpeechException {
    private final List<GrammarSyntaxDetail> details = new ArrayList<>();

    public GrammarException(String message) {
        super(message);
    }

    public void addDetail(GrammarSyntaxDetail detail) {
        details.add(detail);
    }

    public GrammarSyntaxDetail[] getDetails() {
        return details.toArray(new GrammarSyntaxDetail[0]);
    }
}
