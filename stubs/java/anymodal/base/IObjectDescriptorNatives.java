/* Stand-in engine (not product code): IObjectDescriptor, typed reading of a descriptor's values (see anymodal.util.Values). */
package anymodal.base;

import anymodal.Handles;
import anymodal.util.Values;
import com.talmezo.base.IObjectDescriptor;

import java.util.Map;

public final class IObjectDescriptorNatives {
    private IObjectDescriptorNatives() {
    }

    private static String value(IObjectDescriptor self, String key) {
        return Handles.<Map<String, String>>get(self).get(key);
    }

    static boolean hasString(IObjectDescriptor self, String key) {
        return value(self, key) != null;
    }

    static String getString(IObjectDescriptor self, String key) {
        return value(self, key);
    }

    static boolean hasInt(IObjectDescriptor self, String key) {
        return Values.isInt(value(self, key));
    }

    static int getInt(IObjectDescriptor self, String key) {
        return Values.toInt(key, value(self, key));
    }
}
