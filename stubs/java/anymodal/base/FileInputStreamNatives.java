/* Stand-in engine (not product code): FileInputStream, a java.io.FileInputStream; its file name is remembered. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class FileInputStreamNatives {
    private FileInputStreamNatives() {
    }

    private static final Map<Object, String> fileNames_ = Collections.synchronizedMap(new WeakHashMap<>());

    /** The file name a stream state was opened with, null for other states. */
    public static String fileName(Object state) {
        return fileNames_.get(state);
    }

    private static java.io.FileInputStream open(String fileName) throws IOException {
        java.io.FileInputStream in = new java.io.FileInputStream(fileName);
        fileNames_.put(in, fileName);
        return in;
    }

    static long FileInputStream_(String fileName) throws IOException {
        return Handles.add(open(fileName));
    }

    static FileInputStream construct(String fileName) throws IOException {
        return Handles.wrap(FileInputStream.class, open(fileName));
    }

    static void close(FileInputStream self) throws IOException {
        Handles.<InputStream>get(self).close();
    }
}
