/*
 * Stand-in engine (not product code): SpecialtyMapManager, its state the storage it looks in. A
 * locale's map is available when the storage holds one that serves the running client's code version.
 */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.cdslib.CodeVersionNatives;
import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.SpecialtyMapManager;

import java.io.File;

public final class SpecialtyMapManagerNatives {
    private SpecialtyMapManagerNatives() {
    }

    static SpecialtyMapManager construct(IStorageManager provider) {
        return Handles.wrap(SpecialtyMapManager.class, new File[] {StorageManagerNatives.dir(provider)});
    }

    static boolean isSpecialtyMapAvailable(SpecialtyMapManager self, String locale) {
        File dir = Handles.<File[]>get(self)[0];
        return SpecialtyMapsByLanguageAndVersionNatives.stored(dir, locale, CodeVersionNatives.BUILD) != null;
    }
}
