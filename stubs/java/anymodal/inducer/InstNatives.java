/* Stand-in engine (not product code): Inst, an inst index whose values the given InstMap holds. */
package anymodal.inducer;

import anymodal.Handles;
import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;

public final class InstNatives {
    private InstNatives() {
    }

    /** The state of an Inst: its index. */
    static final class At {
        final int index;

        At(int index) {
            this.index = index;
        }
    }

    static int[] getAttribs(Inst self, InstMap instMap) {
        return Handles.<InstMapState>get(instMap).attribs(Handles.<At>get(self).index);
    }

    static int getValue(Inst self, int attribX, InstMap instMap) {
        return Handles.<InstMapState>get(instMap).value(Handles.<At>get(self).index, attribX);
    }
}
