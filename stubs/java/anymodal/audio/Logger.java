/*
 * Stand-in engine (not product code): the state of a SampleStreamLogger: its source stream, read
 * through it, and the source's position when logging began; what was read since is the log.
 */
package anymodal.audio;

public final class Logger {
    public final Samples source;
    public final int from;

    public Logger(Samples source) {
        this.source = source;
        this.from = source.position;
    }
}
