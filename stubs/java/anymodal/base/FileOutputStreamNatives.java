/* Stand-in engine (not product code): FileOutputStream, a java.io.FileOutputStream. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.FileOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public final class FileOutputStreamNatives {
    private FileOutputStreamNatives() {
    }

    static long FileOutputStream_(String fileName) throws IOException {
        return Handles.add(new java.io.FileOutputStream(fileName));
    }

    static void close(FileOutputStream self) throws IOException {
        Handles.<OutputStream>get(self).close();
    }
}
