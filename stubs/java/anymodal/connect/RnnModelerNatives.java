/* Stand-in engine (not product code): RnnModeler, a Modeler over an Rnn. */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.connect.Rnn;
import com.jalmevan.xcalibur.connect.RnnModeler;

import java.io.IOException;

public final class RnnModelerNatives {
    private RnnModelerNatives() {
    }

    static long RnnModeler_(Rnn rnn, int targetShift) {
        return Handles.add(new Modeler(Handles.get(rnn), null, 0, targetShift));
    }

    static long RnnModeler_(Rnn rnn, String gmodelName, float gmodelCost, int targetShift) {
        return Handles.add(new Modeler(Handles.get(rnn), gmodelName, gmodelCost, targetShift));
    }

    static long RnnModeler_(RnnModeler rnnModeler) {
        return Handles.add(Handles.<Modeler>get(rnnModeler).copy());
    }

    static float getGarbageModelCost(RnnModeler self) {
        return Handles.<Modeler>get(self).garbageCost;
    }

    static int getGarbageModelIndex(RnnModeler self) {
        return Handles.<Modeler>get(self).garbageIndex();
    }

    static String getGarbageModelName(RnnModeler self) {
        return Handles.<Modeler>get(self).garbageName;
    }

    static VectorFloat getLogPriors(RnnModeler self) {
        return Handles.<Modeler>get(self).logPriors();
    }

    static Rnn getRnn(RnnModeler self) {
        return Handles.wrap(Rnn.class, Handles.<Modeler>get(self).net);
    }

    static int getTargetShift(RnnModeler self) {
        return Handles.<Modeler>get(self).targetShift;
    }

    static void loadModelPriors(RnnModeler self, IInputStream inputStream) throws IOException {
        Handles.<Modeler>get(self).loadPriors(inputStream);
    }

    static void setLogPriors(RnnModeler self, VectorFloat priors) {
        Handles.<Modeler>get(self).setLogPriors(priors);
    }

    static void setRnn(RnnModeler self, Rnn rnn) {
        Handles.<Modeler>get(self).net = Handles.get(rnn);
    }

    static String toString(RnnModeler self) {
        return Handles.<Modeler>get(self).toString();
    }
}
