/*
 * Stand-in engine (not product code): StorageManager, a store in one local directory. Its state
 * is the directory (created on first write); each kind of data has its own subdirectory there,
 * e.g. specialty-maps/<locale>.txt (SpecialtyMaps). A storage made without a directory
 * (AsyncRecognizerFactory.constructStorageManager()) uses anymodal-storage in java.io.tmpdir.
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

    /** The directory of a storage made without one. */
    static String defaultPath() {
        return new File(System.getProperty("java.io.tmpdir"), "anymodal-storage").getPath();
    }

    /** The directory of storage. */
    public static File dir(IStorageManager storage) {
        return Handles.get(storage);
    }
}
