/* Stand-in engine (not product code): Properties, a LinkedHashMap of keys to values as text, in the order first set. */
package anymodal.util;

import anymodal.Handles;
import com.jalmevan.xcalibur.util.Properties;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PropertiesNatives {
    private PropertiesNatives() {
    }

    static long Properties_() {
        return Handles.add(new LinkedHashMap<String, String>());
    }

    static void setProperty(Properties self, String key, String value) {
        Handles.<Map<String, String>>get(self).put(key, value);
    }
}
