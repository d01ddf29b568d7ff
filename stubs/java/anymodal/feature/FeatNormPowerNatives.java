/* Stand-in engine (not product code): FeatNormPower, stores updateN, snr and noiseEnergy; dims and rate of the input; frames not computed. */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.feature.FeatNormPower;
import com.jalmevan.xcalibur.feature.Feature;

public final class FeatNormPowerNatives {
    private FeatNormPowerNatives() {
    }

    static long FeatNormPower_(Feature input, int updateN, float snr, float noiseEnergy) {
        if (input == null)
            throw new IllegalArgumentException("FeatNormPower: no input feature");
        Node in = Handles.get(input);
        Node n = new Node(FeatNormPower.class, new Node[] { in }, in.dimN, in.fps, Node.unsupported("FeatNormPower"));
        n.params.put("updateN", updateN);
        n.params.put("snr", snr);
        n.params.put("noiseEnergy", noiseEnergy);
        return Handles.add(n);
    }
}
