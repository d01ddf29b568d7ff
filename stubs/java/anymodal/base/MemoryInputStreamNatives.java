/* Stand-in engine (not product code): MemoryInputStream, a java.io.ByteArrayInputStream. */
package anymodal.base;

import anymodal.Handles;

import java.io.ByteArrayInputStream;

public final class MemoryInputStreamNatives {
    private MemoryInputStreamNatives() {
    }

    static long MemoryInputStream_(byte[] data) {
        return Handles.add(new ByteArrayInputStream(data));
    }
}
