/* Stand-in engine (not product code): ObjectInputStream, a java.io.DataInputStream over the engine stream. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ObjectInputStreamNatives {
    private ObjectInputStreamNatives() {
    }

    static long ObjectInputStream_(IInputStream in) {
        return Handles.add(new DataInputStream(Handles.<InputStream>get(in)));
    }

    static void close(ObjectInputStream self) throws IOException {
        Handles.<DataInputStream>get(self).close();
    }
}
