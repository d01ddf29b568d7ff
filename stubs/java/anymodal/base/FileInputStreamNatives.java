/* Stand-in engine (not product code): FileInputStream, a java.io.FileInputStream. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.FileInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class FileInputStreamNatives {
    private FileInputStreamNatives() {
    }

    static long FileInputStream_(String fileName) throws IOException {
        return Handles.add(new java.io.FileInputStream(fileName));
    }

    static FileInputStream construct(String fileName) throws IOException {
        return Handles.wrap(FileInputStream.class, new java.io.FileInputStream(fileName));
    }

    static void close(FileInputStream self) throws IOException {
        Handles.<InputStream>get(self).close();
    }
}
