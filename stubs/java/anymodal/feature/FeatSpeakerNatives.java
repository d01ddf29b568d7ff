/* Stand-in engine (not product code): FeatSpeaker, a speaker vector of dimN at frameRate from a FeatIvector or a named property; stores them; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatIvector;
import com.jalmevan.xcalibur.feature.FeatSpeaker;

public final class FeatSpeakerNatives {
    private FeatSpeakerNatives() {
    }

    private static Node speaker(int dimN, double frameRate, Node[] sources) {
        if (dimN < 0)
            throw new IllegalArgumentException("FeatSpeaker: dimN " + dimN + " is negative");
        if (!(frameRate > 0))
            throw new IllegalArgumentException("FeatSpeaker: frameRate " + frameRate + " is not positive");
        Node n = new Node(FeatSpeaker.class, sources, dimN, (float) frameRate, Node.unsupported("FeatSpeaker"));
        n.params.put("dimN", dimN);
        n.params.put("frameRate", frameRate);
        return n;
    }

    static long FeatSpeaker_(int dimN, double frameRate, FeatIvector ivector) {
        if (ivector == null)
            throw new IllegalArgumentException("FeatSpeaker: no i-vector feature");
        return Handles.add(speaker(dimN, frameRate, new Node[] { Handles.get(ivector) }));
    }

    static long FeatSpeaker_(int dimN, double frameRate, String propName) {
        Node n = speaker(dimN, frameRate, new Node[0]);
        n.params.put("propName", propName);
        return Handles.add(n);
    }
}
