/* Stand-in engine (not product code): ObjectDescriptor, a LinkedHashMap of keys to values as text (see anymodal.base.IInstallableNatives). */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.jalmevan.xcalibur.util.Properties;

import java.util.Map;

public final class ObjectDescriptorNatives {
    private ObjectDescriptorNatives() {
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
