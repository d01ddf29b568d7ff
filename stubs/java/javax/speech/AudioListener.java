/* Stand-in for the JSAPI 1.0 API (not product code): marker interface for audio event listeners. */
package javax.speech;

import java.util.EventListener;

public interface AudioListener extends EventListener {
}
