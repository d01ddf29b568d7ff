/* Stand-in for the JSAPI 1.0 API (not product code): an EngineListener that ignores every event. */
package javax.speech;

public class EngineAdapter implements EngineListener {
    public void engineAllocated(EngineEvent e) {
    }

    public void engineDeallocated(EngineEvent e) {
    }

    public void engineAllocatingResources(EngineEvent e) {
    }

    public void engineDeallocatingResources(EngineEvent e) {
    }

    public void enginePaused(EngineEvent e) {
    }

    public void engineResumed(EngineEvent e) {
    }

    public void engineError(EngineErrorEvent e) {
    }
}
