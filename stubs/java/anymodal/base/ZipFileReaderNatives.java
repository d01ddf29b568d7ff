/* Stand-in engine (not product code): ZipFileReader, a java.util.zip.ZipFile; entries are java.io.InputStreams. */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.ZipFileReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipFileReaderNatives {
    private ZipFileReaderNatives() {
    }

    static long ZipFileReader_(String fileName) throws IOException {
        return Handles.add(new ZipFile(fileName));
    }

    static void close(ZipFileReader self) throws IOException {
        Handles.<ZipFile>get(self).close();
    }

    static IInputStream getInputStream(ZipFileReader self, String entry) throws IOException {
        ZipFile zip = Handles.get(self);
        ZipEntry e = zip.getEntry(entry);
        if (e == null)
            throw new FileNotFoundException("no entry " + entry + " in " + zip.getName());
        return Handles.wrap(IInputStream.class, zip.getInputStream(e));
    }
}
