/*
 * Stand-in engine (not product code): PlayerFactory and the player stand-in: a device without
 * sound output that keeps the utterance it plays (and whether it loops) until stop().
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

        Player(int dev) {
            this.dev = dev;
        }
    }

    private PlayerFactoryNatives() {
    }

    static IPlayer construct(int dev) {
        return Handles.wrap(IPlayer.class, new Player(dev));
    }
}
