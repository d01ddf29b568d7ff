/*
 * Stand-in engine (not product code): the state of an acoustic modeler (DnnModeler, RnnModeler,
 * RnnModeler2, KaldiModeler): its network, the model names and log priors read from the priors
 * stream, the garbage model and the settings it was given. Scoring needs a network, which the
 * stand-in does not evaluate.
 *
 * Priors stream: text, one model per line, "name probability"; blank lines and lines starting
 * with '#' are skipped. A model's log prior is ln(probability).
 */
package anymodal.connect;

import anymodal.Handles;
import anymodal.base.VectorFloatNatives.Values;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.VectorFloat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Modeler {
    Object net;
    final List<String> names = new ArrayList<>();
    float[] logPriors = new float[0];
    String garbageName;
    float garbageCost;
    int targetShift;
    int computeScoresFrameN;
    String resourceName;
    Object silence;

    Modeler(Object net, String garbageName, float garbageCost, int targetShift) {
        this.net = net;
        this.garbageName = garbageName;
        this.garbageCost = garbageCost;
        this.targetShift = targetShift;
    }

    /** A copy sharing the network, as the mobilize constructors make. */
    Modeler copy() {
        Modeler m = new Modeler(net, garbageName, garbageCost, targetShift);
        m.names.addAll(names);
        m.logPriors = logPriors.clone();
        m.computeScoresFrameN = computeScoresFrameN;
        m.silence = silence;
        return m;
    }

    void loadPriors(IInputStream in) throws IOException {
        List<Float> priors = new ArrayList<>();
        names.clear();
        BufferedReader r = new BufferedReader(new InputStreamReader(Handles.<InputStream>get(in), StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null;) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#"))
                continue;
            if (f.length != 2)
                throw new IOException("priors line '" + line + "' is not \"name probability\"");
            float p = Float.parseFloat(f[1]);
            if (!(p > 0))
                throw new IOException("prior of " + f[0] + " is not positive: " + p);
            names.add(f[0]);
            priors.add((float) Math.log(p));
        }
        logPriors = new float[priors.size()];
        for (int i = 0; i < logPriors.length; i++)
            logPriors[i] = priors.get(i);
        garbageIndex();
    }

    /** The garbage model's index among the models, -1 without a garbage model. */
    int garbageIndex() {
        if (garbageName == null)
            return -1;
        int i = names.indexOf(garbageName);
        if (i < 0 && !names.isEmpty())
            throw new IllegalArgumentException("garbage model " + garbageName + " is not among the " + names.size() + " models of the priors");
        return i;
    }

    public void setResourceName(String name) {
        resourceName = name;
    }

    VectorFloat logPriors() {
        return Handles.wrap(VectorFloat.class, new Values(logPriors.clone()));
    }

    void setLogPriors(VectorFloat priors) {
        logPriors = Handles.<Values>get(priors).values_.clone();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " of " + logPriors.length + " models"
                + (garbageName == null ? "" : ", garbage model " + garbageName + " (" + garbageIndex() + ") cost " + garbageCost)
                + (targetShift == 0 ? "" : ", target shift " + targetShift)
                + (resourceName == null ? "" : ", resource " + resourceName);
    }
}
