/*
 * Stand-in engine (not product code): Properties, a LinkedHashMap of keys to values as text, in
 * the order first set; a float is kept as Float.toString's text and read back by parsing it.
 */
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

    static void setProperty(Properties self, String key, float value) {
        setProperty(self, key, Float.toString(value));
    }

    static float getFloat(Properties self, String key, float defaultValue) {
        String v = Handles.<Map<String, String>>get(self).get(key);
        return (v == null) ? defaultValue : Float.parseFloat(v.trim());
    }

    static Properties copy(Properties self) {
        return Handles.wrap(Properties.class, new LinkedHashMap<>(Handles.<Map<String, String>>get(self)));
    }
}
