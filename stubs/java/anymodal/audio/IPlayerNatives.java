/* Stand-in engine (not product code): IPlayer, over a PlayerFactoryNatives.Player state. */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.AdcUtt;
import com.talmezo.audio.IPlayer;

public final class IPlayerNatives {
    private IPlayerNatives() {
    }

    static void play(IPlayer self, AdcUtt utt, boolean loop) {
        Handles.<PlayerFactoryNatives.Player>get(self).play(Handles.get(utt), loop);
    }

    static void stop(IPlayer self) {
        Handles.<PlayerFactoryNatives.Player>get(self).stop();
    }
}
