/*
 * Stand-in engine (not product code): StorageManager, a store in one local directory. Its state
 * is the directory (created on first write); each kind of data has its own subdirectory there,
 * e.g. specialty-maps/<locale>.txt (SpecialtyMaps).
 */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.IStorageManager;

import java.io.File;

public final class StorageManagerNatives {
    private StorageManagerNatives() {
    }

    static long StorageManager_(String localPath) {
        return Handles.add(new File(localPath));
    }

    /** The directory of storage. */
    public static File dir(IStorageManager storage) {
        return Handles.get(storage);
    }
}
