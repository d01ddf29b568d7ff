/*
 * Stand-in engine (not product code): InputStream2DsrStream, a Frames state read whole from its
 * input. Raw form: little-endian 32-bit floats, dimN per frame, from byte offset on (an
 * incomplete last frame is dropped). Serialised form (the stand-in's own, big-endian DataInput):
 * int dimN, float frame rate, int frameN, then frameN * dimN floats.
 */
package anymodal.audio;

import anymodal.Handles;
import com.jalmevan.xcalibur.audio.InputStream2DsrStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class InputStream2DsrStreamNatives {
    private InputStream2DsrStreamNatives() {
    }

    static InputStream2DsrStream construct(ObjectInputStream in) throws IOException {
        DataInputStream d = Handles.get(in);
        int dimN = d.readInt();
        float rate = d.readFloat();
        int frameN = d.readInt();
        List<float[]> frames = new ArrayList<>(frameN);
        for (int t = 0; t < frameN; t++) {
            float[] f = new float[dimN];
            for (int i = 0; i < dimN; i++)
                f[i] = d.readFloat();
            frames.add(f);
        }
        return Handles.wrap(InputStream2DsrStream.class, new Frames(frames, dimN, rate));
    }

    static InputStream2DsrStream construct(IInputStream in, int dimN, int rate, long offset) throws IOException {
        if (dimN < 1)
            throw new IllegalArgumentException("feature frames of dimN " + dimN);
        InputStream s = Handles.get(in);
        s.skipNBytes(offset);
        ByteBuffer b = ByteBuffer.wrap(s.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        List<float[]> frames = new ArrayList<>();
        while (b.remaining() >= 4 * dimN) {
            float[] f = new float[dimN];
            b.asFloatBuffer().get(f);
            b.position(b.position() + 4 * dimN);
            frames.add(f);
        }
        return Handles.wrap(InputStream2DsrStream.class, new Frames(frames, dimN, rate));
    }
}
