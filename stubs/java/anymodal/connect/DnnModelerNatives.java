/* Stand-in engine (not product code): DnnModeler, a Modeler over a Dnn. */
package anymodal.connect;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.connect.Dnn;
import com.jalmevan.xcalibur.connect.DnnModeler;

import java.io.IOException;

public final class DnnModelerNatives {
    private DnnModelerNatives() {
    }

    static long DnnModeler_(Dnn dnn) {
        return Handles.add(new Modeler(Handles.get(dnn), null, 0, 0));
    }

    static long DnnModeler_(Dnn dnn, String gmodelName, float gmodelCost) {
        return Handles.add(new Modeler(Handles.get(dnn), gmodelName, gmodelCost, 0));
    }

    static long DnnModeler_(DnnModeler dnnModeler) {
        return Handles.add(Handles.<Modeler>get(dnnModeler).copy());
    }

    static Dnn getDnn(DnnModeler self) {
        return Handles.wrap(Dnn.class, Handles.<Modeler>get(self).net);
    }

    static float getGarbageModelCost(DnnModeler self) {
        return Handles.<Modeler>get(self).garbageCost;
    }

    static int getGarbageModelIndex(DnnModeler self) {
        return Handles.<Modeler>get(self).garbageIndex();
    }

    static String getGarbageModelName(DnnModeler self) {
        return Handles.<Modeler>get(self).garbageName;
    }

    static VectorFloat getLogPriors(DnnModeler self) {
        return Handles.<Modeler>get(self).logPriors();
    }

    static void loadModelPriors(DnnModeler self, IInputStream inputStream) throws IOException {
        Handles.<Modeler>get(self).loadPriors(inputStream);
    }

    static void setDnn(DnnModeler self, Dnn dnn) {
        Handles.<Modeler>get(self).net = Handles.get(dnn);
    }

    static void setLogPriors(DnnModeler self, VectorFloat priors) {
        Handles.<Modeler>get(self).setLogPriors(priors);
    }

    static String toString(DnnModeler self) {
        return Handles.<Modeler>get(self).toString();
    }
}
