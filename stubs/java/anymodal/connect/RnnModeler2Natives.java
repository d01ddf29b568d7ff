/* Stand-in engine (not product code): RnnModeler2, a Modeler over an Rnn. */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.connect.Rnn;
import com.jalmevan.xcalibur.connect.RnnModeler2;

import java.io.IOException;

public final class RnnModeler2Natives {
    private RnnModeler2Natives() {
    }

    static long RnnModeler2_(Rnn rnn, int targetShift) {
        return Handles.add(new Modeler(Handles.get(rnn), null, 0, targetShift));
    }

    static long RnnModeler2_(Rnn rnn, String gmodelName, float gmodelCost, int targetShift) {
        return Handles.add(new Modeler(Handles.get(rnn), gmodelName, gmodelCost, targetShift));
    }

    static long RnnModeler2_(RnnModeler2 rnnModeler) {
        return Handles.add(Handles.<Modeler>get(rnnModeler).copy());
    }

    static int getComputeScoresFrameN(RnnModeler2 self) {
        return Handles.<Modeler>get(self).computeScoresFrameN;
    }

    static void setComputeScoresFrameN(RnnModeler2 self, int frameN) {
        Handles.<Modeler>get(self).computeScoresFrameN = frameN;
    }

    static float getGarbageModelCost(RnnModeler2 self) {
        return Handles.<Modeler>get(self).garbageCost;
    }

    static int getGarbageModelIndex(RnnModeler2 self) {
        return Handles.<Modeler>get(self).garbageIndex();
    }

    static String getGarbageModelName(RnnModeler2 self) {
        return Handles.<Modeler>get(self).garbageName;
    }

    static VectorFloat getLogPriors(RnnModeler2 self) {
        return Handles.<Modeler>get(self).logPriors();
    }

    static Rnn getRnn(RnnModeler2 self) {
        return Handles.wrap(Rnn.class, Handles.<Modeler>get(self).net);
    }

    static int getTargetShift(RnnModeler2 self) {
        return Handles.<Modeler>get(self).targetShift;
    }

    static void loadModelPriors(RnnModeler2 self, IInputStream inputStream) throws IOException {
        Handles.<Modeler>get(self).loadPriors(inputStream);
    }

    static void setLogPriors(RnnModeler2 self, VectorFloat priors) {
        Handles.<Modeler>get(self).setLogPriors(priors);
    }

    static void setRnn(RnnModeler2 self, Rnn rnn) {
        Handles.<Modeler>get(self).net = Handles.get(rnn);
    }

    static String toString(RnnModeler2 self) {
        return Handles.<Modeler>get(self).toString();
    }
}
