/*
 * Stand-in engine (not product code): Properties, a LinkedHashMap of keys to values as text, in
 * the order first set; a number or boolean is kept as its toString text and read back by parsing
 * it (see Values: a value has a type when its text parses as one).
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

    static void setProperty(Properties self, String key, int value) {
        setProperty(self, key, Integer.toString(value));
    }

    static void setProperty(Properties self, String key, boolean value) {
        setProperty(self, key, Boolean.toString(value));
    }

    static boolean hasFloat(Properties self, String key) {
        return Values.isFloat(Handles.<Map<String, String>>get(self).get(key));
    }

    static float getFloat(Properties self, String key) {
        return Values.toFloat(key, Handles.<Map<String, String>>get(self).get(key));
    }

    static boolean hasInt(Properties self, String key) {
        return Values.isInt(Handles.<Map<String, String>>get(self).get(key));
    }

    static int getInt(Properties self, String key) {
        return Values.toInt(key, Handles.<Map<String, String>>get(self).get(key));
    }

    static boolean hasBoolean(Properties self, String key) {
        return Values.isBoolean(Handles.<Map<String, String>>get(self).get(key));
    }

    static boolean getBoolean(Properties self, String key) {
        return Values.toBoolean(key, Handles.<Map<String, String>>get(self).get(key));
    }

    static void remove(Properties self, String key) {
        Handles.<Map<String, String>>get(self).remove(key);
    }

    static float getFloat(Properties self, String key, float defaultValue) {
        String v = Handles.<Map<String, String>>get(self).get(key);
        return (v == null) ? defaultValue : Float.parseFloat(v.trim());
    }

    static Properties copy(Properties self) {
        return Handles.wrap(Properties.class, new LinkedHashMap<>(Handles.<Map<String, String>>get(self)));
    }
}
