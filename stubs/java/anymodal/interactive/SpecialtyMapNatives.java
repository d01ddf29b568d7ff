/* Stand-in engine (not product code): SpecialtyMap, its state a SpecialtyMaps.SMap (rows in file order). */
package anymodal.interactive;

import anymodal.Handles;
import anymodal.interactive.SpecialtyMaps.SMap;
import com.talmezo.cds.interactive.SpecialtyMap;

public final class SpecialtyMapNatives {
    private SpecialtyMapNatives() {
    }

    static String[] getKeys(SpecialtyMap self) {
        return Handles.<SMap>get(self).rows.keySet().toArray(new String[0]);
    }

    static String getDisplay(SpecialtyMap self, String key) {
        String[] r = Handles.<SMap>get(self).rows.get(key);
        return (r == null) ? null : r[0];
    }

    static boolean containsKey(SpecialtyMap self, String key) {
        return Handles.<SMap>get(self).rows.containsKey(key);
    }

    static String getDomain(SpecialtyMap self, String key) {
        String[] r = Handles.<SMap>get(self).rows.get(key);
        return (r == null) ? null : r[1];
    }
}
