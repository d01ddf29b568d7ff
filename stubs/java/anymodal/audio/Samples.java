/*
 * Stand-in engine (not product code): the state of a sample stream (ISampleStream and its
 * subclasses): mono samples on the 16-bit scale, the sampling rate and the read position.
 */
package anymodal.audio;

public final class Samples {
    public final float[] data;
    public final int rate;
    public int position;

    public Samples(float[] data, int rate) {
        this.data = data;
        this.rate = rate;
    }

    /** The next sample, NaN at the end. */
    public float next() {
        return (position < data.length) ? data[position++] : Float.NaN;
    }

    /** Skips up to n samples; gives how many were skipped. */
    public int skip(int n) {
        int k = Math.max(0, Math.min(n, data.length - position));
        position += k;
        return k;
    }
}
