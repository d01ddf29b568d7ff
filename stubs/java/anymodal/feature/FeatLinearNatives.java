/* Stand-in engine (not product code): FeatLinear, y = B x with B of dimN rows (identity rows without a matrix). */
package anymodal.feature;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.feature.FeatLinear;
import com.jalmevan.xcalibur.feature.Feature;

import java.io.IOException;

public final class FeatLinearNatives {
    private FeatLinearNatives() {
    }

    private static long linear(Feature input, float[][] b, int dimN) {
        if (b.length != dimN)
            throw new IllegalArgumentException("FeatLinear: matrix of " + b.length + " rows for dimN " + dimN);
        Node n = Node.over(FeatLinear.class, input, dimN, (self, t) -> {
            float[] x = self.source().frame(t);
            return (x == null) ? null : Dsp.times((float[][]) self.params.get("B"), x);
        });
        n.params.put("B", b);
        return Handles.add(n);
    }

    static long FeatLinear_(Feature input, int dimN) {
        return linear(input, Dsp.identity(dimN, Handles.<Node>get(input).dimN), dimN);
    }

    static long FeatLinear_(Feature input, MatrixFloat b, int dimN) {
        return linear(input, Handles.get(b), dimN);
    }

    static long FeatLinear_(Feature input, String filebase, int dimN) throws IOException {
        return linear(input, Dsp.readMatrix(filebase), dimN);
    }

    static void setIdentityMatrix(FeatLinear self) {
        Node n = Handles.get(self);
        n.params.put("B", Dsp.identity(n.dimN, n.source().dimN));
    }

    static void setMatrix(FeatLinear self, MatrixFloat b) {
        Handles.<Node>get(self).params.put("B", Handles.get(b));
    }
}
