/* Stand-in engine (not product code): ModelInducer, the InstMap its models are induced over. */
package anymodal.inducer;

import anymodal.Handles;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.inducer.ModelInducer;

public final class ModelInducerNatives {
    private ModelInducerNatives() {
    }

    /** The state of a ModelInducer. */
    public static final class Inducer {
        final InstMapState insts;

        public Inducer(InstMapState insts) {
            this.insts = insts;
        }
    }

    static InstMap getInstMap(ModelInducer self) {
        return Handles.wrap(InstMap.class, Handles.<Inducer>get(self).insts);
    }
}
