/* Stand-in for the JSAPI 1.0 API (not product code): an engine state change. */
package javax.speech;

public class EngineEvent extends SpeechEvent {
    public static final int ENGINE_ALLOCATED = 501;
    public static final int ENGINE_DEALLOCATED = 502;
    public static final int ENGINE_ALLOCATING_RESOURCES = 503;
    public static final int ENGINE_DEALLOCATING_RESOURCES = 504;
    public static final int ENGINE_PAUSED = 505;
    public static final int ENGINE_RESUMED = 506;

    private final long oldEngineState;
    private final long newEngineState;

    public EngineEvent(Engine source, int id, long oldEngineState, long newEngineState) {
        super(source, id);
        this.oldEngineState = oldEngineState;
        this.newEngineState = newEngineState;
    }

    public long getOldEngineState() {
        return oldEngineState;
    }

    public long getNewEngineState() {
        return newEngineState;
    }
}
