/* Stand-in for the JSAPI 1.0 API (not product code): an engine error event. */
package javax.speech;

public class EngineErrorEvent extends EngineEvent {
    public EngineErrorEvent(Engine source, int id, long oldEngineState, long newEngineState) {
        super(source, id, oldEngineState, newEngineState);
    }
}
