/* Stand-in for the JSAPI 1.0 API (not product code): base class of speech events. */
package javax.speech;

import java.util.EventObject;

public class SpeechEvent extends EventObject {
    private final int id;

    public SpeechEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String paramString() {
        return "id=" + id;
    }
}
