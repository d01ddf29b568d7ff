/*
 * Stand-in engine (not product code): the handle table. A handle stands for one engine object,
 * here a Java object holding its state; each wrapper built for it holds one reference, released
 * by RefObject.dispose.
 */
package anymodal;

import com.jalmevan.xcalibur.itf.RefObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Handles {
    private static final Map<Long, Object> states_ = new HashMap<>();
    private static final Map<Object, Long> handles_ = new IdentityHashMap<>();
    private static final Map<Long, Integer> counts_ = new HashMap<>();
    private static long next_ = 1;

    private Handles() {
    }

    /** A handle holding one reference to state: the state's own handle if it has one. */
    public static synchronized long add(Object state) {
        Long h = handles_.get(state);
        if (h == null) {
            h = next_++;
            states_.put(h, state);
            handles_.put(state, h);
        }
        counts_.merge(h, 1, Integer::sum);
        return h;
    }

    public static synchronized int count() {
        return states_.size();
    }

    /** The state of a wrapper, null for null or a null handle. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(RefObject o) {
        return (o == null) ? null : (T) states_.get(o.objPtr());
    }

    public static synchronized void release(long h) {
        Integer n = counts_.get(h);
        if (n == null)
            return;
        if (n > 1) {
            counts_.put(h, n - 1);
        } else {
            counts_.remove(h);
            handles_.remove(states_.remove(h));
        }
    }

    /** The wrapper of class type for state, built through its protected (long) constructor; null for null. */
    public static <T extends RefObject> T wrap(Class<T> type, Object state) {
        if (state == null)
            return null;
        try {
            java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(add(state));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
