/* Stand-in for the JSAPI 1.0 API (not product code): a speech engine and its state bits. */
package javax.speech;

public interface Engine {
    long DEALLOCATED = 1L;
    long ALLOCATING_RESOURCES = 2L;
    long ALLOCATED = 4L;
    long DEALLOCATING_RESOURCES = 8L;
    long PAUSED = 256L;
    long RESUMED = 512L;

    void addEngineListener(EngineListener listener);

    void removeEngineListener(EngineListener listener);

    void allocate() throws EngineException;

    void deallocate() throws EngineException;

    AudioManager getAudioManager();

    EngineModeDesc getEngineModeDesc();

    EngineProperties getEngineProperties();

    long getEngineState();

    VocabManager getVocabManager();

    void pause();

    void resume() throws AudioException;

    boolean testEngineState(long state);

    void waitEngineState(long state) throws InterruptedException;
}
