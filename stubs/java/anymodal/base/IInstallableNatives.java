/*
 * Stand-in engine (not product code): IInstallable, the object descriptors of the installable
 * objects the stand-in builds. A descriptor is a LinkedHashMap of keys to values as text (the
 * state of an ObjectDescriptor), kept per object state so that merges into it last. A factory of
 * an IInstallable records its object's descriptor with record: "Class" (the product class), then
 * its parameters by name ("Name" for the object's name); an object without one is described by
 * its class alone.
 */
package anymodal.base;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.talmezo.base.IInstallable;
import com.talmezo.base.IObjectDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class IInstallableNatives {
    /** Descriptors by object state; a state class keeps Object's identity equals. */
    private static final Map<Object, Map<String, String>> descriptors_ = new WeakHashMap<>();

    private IInstallableNatives() {
    }

    /**
     * Records the descriptor of state, an object of product class type, and returns state. keyValues
     * are parameter names and values: a value is kept as text, an engine object as its class name;
     * a null value is left out.
     */
    public static synchronized <T> T record(T state, Class<?> type, Object... keyValues) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("Class", type.getName());
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v != null)
                d.put((String) keyValues[i], (v instanceof RefObject) ? v.getClass().getName() : String.valueOf(v));
        }
        descriptors_.put(state, d);
        return state;
    }

    static synchronized IObjectDescriptor getObjectDescriptor(IInstallable self) {
        Object state = Handles.get(self);
        if (!descriptors_.containsKey(state))
            record(state, self.getClass());
        return Handles.wrap(ObjectDescriptor.class, descriptors_.get(state));
    }
}
