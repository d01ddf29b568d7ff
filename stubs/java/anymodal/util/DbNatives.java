/* Stand-in engine (not product code): Db, a directory of record files at its path (the profile store of anymodal.recognition.SpeakerManagerNatives). */
package anymodal.util;

import anymodal.Handles;

import java.io.File;

public final class DbNatives {
    private DbNatives() {
    }

    static long Db_(String path) {
        return Handles.add(new File(path));
    }
}
