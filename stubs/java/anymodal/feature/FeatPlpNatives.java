/* Stand-in engine (not product code): FeatPlp, stores its PLP parameters; cepN cepstra at the input's rate; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatPlp;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatPlpNatives {
    private FeatPlpNatives() {
    }

    static long FeatPlp_(Feature sourceFeat, double fmax, int lpcN, int cepN, int fbankN, int cepLifter,
            double compressFact, double winFmin, double winFmax) {
        if (sourceFeat == null)
            throw new IllegalArgumentException("FeatPlp: no source feature");
        if (cepN < 0)
            throw new IllegalArgumentException("FeatPlp: cepN " + cepN + " is negative");
        Node in = Handles.get(sourceFeat);
        Node n = new Node(FeatPlp.class, new Node[] { in }, cepN, in.fps, Node.unsupported("FeatPlp"));
        n.params.put("fmax", fmax);
        n.params.put("lpcN", lpcN);
        n.params.put("cepN", cepN);
        n.params.put("fbankN", fbankN);
        n.params.put("cepLifter", cepLifter);
        n.params.put("compressFact", compressFact);
        n.params.put("winFmin", winFmin);
        n.params.put("winFmax", winFmax);
        return Handles.add(n);
    }
}
