/* Stand-in for the JSAPI 1.0 API (not product code): listener for engine state events. */
package javax.speech;

import java.util.EventListener;

public interface EngineListener extends EventListener {
    void engineAllocated(EngineEvent e);

    void engineDeallocated(EngineEvent e);

    void engineAllocatingResources(EngineEvent e);

    void engineDeallocatingResources(EngineEvent e);

    void enginePaused(EngineEvent e);

    void engineResumed(EngineEvent e);

    void engineError(EngineErrorEvent e);
}
