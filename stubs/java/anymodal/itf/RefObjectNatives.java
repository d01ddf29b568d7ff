/* Stand-in engine (not product code): RefObject's reference release. */
package anymodal.itf;

import anymodal.Handles;

public final class RefObjectNatives {
    private RefObjectNatives() {
    }

    static void release_(long handle) {
        Handles.release(handle);
    }
}
