/*
 * Stand-in engine (not product code): the state of a feature-frame stream (IDsrStream and its
 * subclasses): frames of dimN values at a frame rate, and the read position.
 */
package anymodal.audio;

import java.util.List;

public final class Frames {
    public final List<float[]> frames;
    public final int dimN;
    public final float rate;
    public int position;

    public Frames(List<float[]> frames, int dimN, float rate) {
        this.frames = frames;
        this.dimN = dimN;
        this.rate = rate;
    }
}
