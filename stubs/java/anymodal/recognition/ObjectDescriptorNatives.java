/* Stand-in engine (not product code): ObjectDescriptor, a LinkedHashMap of keys to values as text (see anymodal.base.IInstallableNatives). */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.jalmevan.xcalibur.util.Properties;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ObjectDescriptorNatives {
    private ObjectDescriptorNatives() {
    }

    static long ObjectDescriptor_(Properties properties) {
        Map<String, String> d = new LinkedHashMap<>();
        if (properties != null)
            d.putAll(Handles.<Map<String, String>>get(properties));
        return Handles.add(d);
    }

    static void merge(ObjectDescriptor self, Properties properties) {
        if (properties != null)
            Handles.<Map<String, String>>get(self).putAll(Handles.<Map<String, String>>get(properties));
    }

    /** The merged set as {key=value, ...}, in the order the keys were first set. */
    static String toString(ObjectDescriptor self) {
        return Handles.get(self).toString();
    }
}
