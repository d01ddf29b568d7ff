/* Stand-in engine (not product code): ObjectOutputStream, a java.io.DataOutputStream over the engine stream. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IOutputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ObjectOutputStreamNatives {
    private ObjectOutputStreamNatives() {
    }

    static long ObjectOutputStream_(IOutputStream out) {
        return Handles.add(new DataOutputStream(Handles.<OutputStream>get(out)));
    }

    static void close(ObjectOutputStream self) throws IOException {
        Handles.<DataOutputStream>get(self).close();
    }
}
