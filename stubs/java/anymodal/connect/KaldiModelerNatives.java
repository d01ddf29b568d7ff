/*
 * Stand-in engine (not product code): KaldiModeler, a Modeler over a KaldiModel; the garbage model
 * is configured after the names are loaded. setModel(text) gives it a new KaldiModel whose state
 * is the model text as given (a Model; the stand-in does not evaluate it); null leaves it without one.
 */
package anymodal.connect;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.connect.KaldiModel;
import com.jalmevan.xcalibur.connect.KaldiModeler;

import java.io.IOException;

public final class KaldiModelerNatives {
    /** The state of a KaldiModel given as a string. */
    static final class Model {
        final String text;

        Model(String text) {
            this.text = text;
        }
    }

    private KaldiModelerNatives() {
    }

    static long KaldiModeler_(KaldiModel kaldimodel) {
        return Handles.add(new Modeler(Handles.get(kaldimodel), null, 0, 0));
    }

    static long KaldiModeler_(KaldiModel kaldimodel, KaldiModeler kaldimodeler) {
        Modeler m = Handles.<Modeler>get(kaldimodeler).copy();
        m.net = Handles.get(kaldimodel);
        return Handles.add(m);
    }

    static void configureGarbageModel(KaldiModeler self, String gmodelName, float gmodelCost) {
        Modeler m = Handles.get(self);
        if (m.names.isEmpty())
            throw new IllegalStateException("KaldiModeler: configureGarbageModel before loadNamesAndPriors");
        m.garbageName = gmodelName;
        m.garbageCost = gmodelCost;
        m.garbageIndex();
    }

    static KaldiModel getModel(KaldiModeler self) {
        return Handles.wrap(KaldiModel.class, Handles.<Modeler>get(self).net);
    }

    static void loadNamesAndPriors(KaldiModeler self, IInputStream priorsInputStream) throws IOException {
        Handles.<Modeler>get(self).loadPriors(priorsInputStream);
    }

    static void setModel(KaldiModeler self, String kaldimodel) {
        Handles.<Modeler>get(self).net = (kaldimodel == null) ? null : new Model(kaldimodel);
    }

    static void setSilenceFrame(KaldiModeler self, VectorFloat frame) {
        Handles.<Modeler>get(self).silence = Handles.<Values>get(frame).values_.clone();
    }

    static void setSilenceFrame(KaldiModeler self, String silenceFrameUri) {
        Handles.<Modeler>get(self).silence = silenceFrameUri;
    }
}
