/* Stand-in engine (not product code): IPlayer, over a PlayerFactoryNatives.Player state. */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.AdcUtt;
import com.talmezo.audio.IPlayer;

public final class IPlayerNatives {
    private IPlayerNatives() {
    }

    static void play(IPlayer self, AdcUtt utt, boolean loop) {
        PlayerFactoryNatives.Player p = Handles.get(self);
        p.playing = Handles.get(utt);
        p.loop = loop;
    }

    static void stop(IPlayer self) {
        Handles.<PlayerFactoryNatives.Player>get(self).playing = null;
    }
}
