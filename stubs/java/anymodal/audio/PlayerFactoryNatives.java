/*
 * Stand-in engine (not product code): PlayerFactory and the player stand-in: a device without
 * sound output that keeps the utterance it plays (and whether it loops) until stop(). It plays in
 * real time: played() is the time since play() in milliseconds, up to the utterance's length
 * unless it loops, and stays at what had been played when stop() came.
 */
package anymodal.audio;

import anymodal.Handles;
import com.talmezo.audio.IPlayer;

public final class PlayerFactoryNatives {
    /** The state of an IPlayer. */
    public static final class Player {
        public final int dev;
        public Samples playing;
        public boolean loop;
        private long startNanos, stoppedAt;

        public Player(int dev) {
            this.dev = dev;
        }

        public synchronized void play(Samples s, boolean loop) {
            playing = s;
            this.loop = loop;
            startNanos = System.nanoTime();
            stoppedAt = 0;
        }

        public synchronized void stop() {
            stoppedAt = played();
            playing = null;
        }

        /** What has been played of the utterance, in milliseconds. */
        public synchronized long played() {
            if (playing == null)
                return stoppedAt;
            long t = (System.nanoTime() - startNanos) / 1_000_000;
            return loop ? t : Math.min(t, playing.data.length * 1000L / playing.rate);
        }
    }

    private PlayerFactoryNatives() {
    }

    static IPlayer construct(int dev) {
        return Handles.wrap(IPlayer.class, new Player(dev));
    }
}
