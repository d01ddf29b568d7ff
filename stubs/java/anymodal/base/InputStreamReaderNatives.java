/*
 * Stand-in engine (not product code): InputStreamReader, a java.io.BufferedReader decoding the
 * engine stream's java.io.InputStream in the given charset (the state of every IReader).
 */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.InputStreamReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class InputStreamReaderNatives {
    private InputStreamReaderNatives() {
    }

    static long InputStreamReader_(IInputStream in, Charset charSet) {
        return Handles.add(new BufferedReader(new java.io.InputStreamReader(Handles.<InputStream>get(in), charSet)));
    }

    static void close(InputStreamReader self) throws IOException {
        Handles.<BufferedReader>get(self).close();
    }
}
