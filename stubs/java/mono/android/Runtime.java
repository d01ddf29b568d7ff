/* Stand-in (not product code) for Mono for Android's Runtime. register, which a Java peer of a C# class
 * (an altato class) calls in its static initializer, reads the peer's method list, one line per
 * native: "n_name:JNI signature:connector[:declaring type, assembly]". Where the real runtime binds
 * each native to the C# method behind the connector, this one binds it through the stand-in
 * engine's binder (anymodal.Registry.bindWith, stubs/native) to a dispatch method here that is
 * given the native's entry: the dispatch calls, on the stand-in that TypeManager attached to the
 * receiver, the method of the same name without "n_" and the parameter types of the signature, with
 * the same arguments (so the JNI signature, never the argument, picks an overload). A call on a
 * Java peer without a stand-in throws an IllegalStateException naming the managed type. The
 * dispatch serves void natives of up to three parameters, each an int or a reference (all the
 * altato natives); any other native, like one whose binding fails, stays unbound and throws
 * UnsatisfiedLinkError when called. register itself never throws: it runs in a class initializer. */
package mono.android;

import anymodal.Registry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
    /** One line of a method list, and whether its native was bound. */
    public static final class Entry {
        public final String managedType, name, signature, connector, declaringType;
        final Class<?> javaClass;
        volatile boolean bound;
        private volatile Method method;

        Entry(String managedType, Class<?> javaClass, String line) {
            String[] f = line.split(":", 4);
            this.managedType = managedType;
            this.javaClass = javaClass;
            name = f[0];
            signature = f.length > 1 ? f[1] : "";
            connector = f.length > 2 ? f[2] : null;
            declaringType = f.length > 3 ? f[3] : null;
        }

        public boolean isBound() {
            return bound;
        }

        /** Calls the method this native stands for on the stand-in attached to self. */
        void call(Object self, Object... args) {
            Object peer = TypeManager.peerOf(self);
            if (peer == null)
                throw new IllegalStateException("no " + managedType + " object is attached to this "
                        + self.getClass().getName() + " for " + name + signature);
            try {
                method(peer).invoke(peer, args);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                if (t instanceof Error)
                    throw (Error) t;
                throw new IllegalStateException(managedType + "." + name + " failed", t);
            } catch (IllegalAccessException | NoSuchMethodException | ClassNotFoundException e) {
                throw new IllegalStateException(managedType + ": its " + peer.getClass().getName() + " has no method for "
                        + name + signature, e);
            }
        }

        /** The method to call on peer: the one of an interface of the Java peer's class, else the peer's own. */
        private Method method(Object peer) throws NoSuchMethodException, ClassNotFoundException {
            Method m = method;
            if (m != null && m.getDeclaringClass().isInstance(peer))
                return m;
            String target = name.startsWith("n_") ? name.substring(2) : name;
            Class<?>[] params = parameterTypes(signature, javaClass.getClassLoader());
            m = null;
            for (Class<?> c = javaClass; c != null && m == null; c = c.getSuperclass())
                for (Class<?> i : c.getInterfaces())
                    if (i.isInstance(peer) && Modifier.isPublic(i.getModifiers())) {
                        try {
                            m = i.getMethod(target, params);
                            break;
                        } catch (NoSuchMethodException notThisOne) {
                            // try the next interface
                        }
                    }
            if (m == null) {
                m = peer.getClass().getMethod(target, params);
                m.setAccessible(true);
            }
            return method = m;
        }
    }

    /** The entries of each registered class (empty for a class without natives). */
    private static final Map<Class<?>, List<Entry>> registered = new ConcurrentHashMap<>();
    private static final Map<Class<?>, String> managedTypes = new ConcurrentHashMap<>();

    private Runtime() {
    }

    /**
     * Here register is Java code; in Mono for Android it is a native method.
     */
    public static void register(String managedType, Class<?> javaClass, String methods) {
        try {
            List<Entry> entries = new ArrayList<>();
            for (String line : methods.split("\n"))
                if (!line.isEmpty())
                    entries.add(new Entry(managedType, javaClass, line));
            managedTypes.put(javaClass, managedType);
            registered.put(javaClass, Collections.unmodifiableList(entries));
            if (entries.isEmpty())
                return;
            com.talmezo.cds.cdslib.Library.init(); // the stand-in engine library, whose binder binds them
            for (Entry e : entries) {
                try {
                    Method dispatch = dispatchFor(e.signature);
                    if (dispatch == null) {
                        System.err.println("mono.android.Runtime: no dispatch for " + javaClass.getName() + "." + e.name + e.signature);
                        continue;
                    }
                    Registry.bindWith(e, javaClass, e.name, e.signature, Runtime.class, dispatch, false);
                    e.bound = true;
                } catch (RuntimeException | LinkageError | ClassNotFoundException notBound) {
                    System.err.println("mono.android.Runtime: " + javaClass.getName() + "." + e.name + e.signature + " not bound: " + notBound);
                }
            }
        } catch (RuntimeException | LinkageError failed) {
            // as the real runtime when it cannot load the type: the natives stay unbound
            System.err.println("mono.android.Runtime: could not register " + managedType + ": " + failed);
        }
    }

    /** The managed type javaClass registered, or null. */
    public static String managedType(Class<?> javaClass) {
        return managedTypes.get(javaClass);
    }

    /** The entries of javaClass's method list, in order; empty if it registered none or never registered. */
    public static List<Entry> entries(Class<?> javaClass) {
        return registered.getOrDefault(javaClass, List.of());
    }

    /** The dispatch method for a native of this JNI signature, or null. */
    private static Method dispatchFor(String signature) throws ClassNotFoundException {
        if (!signature.endsWith(")V"))
            return null;
        List<Class<?>> params = new ArrayList<>(List.of(Entry.class, Object.class));
        for (Class<?> p : parameterTypes(signature, null)) {
            if (p != int.class && p.isPrimitive())
                return null;
            params.add(p == int.class ? int.class : Object.class);
        }
        try {
            return Runtime.class.getDeclaredMethod("dispatch", params.toArray(new Class<?>[0]));
        } catch (NoSuchMethodException none) {
            return null;
        }
    }

    /** The parameter types of a JNI method signature (with a null loader every reference is Object). */
    static Class<?>[] parameterTypes(String signature, ClassLoader loader) throws ClassNotFoundException {
        List<Class<?>> types = new ArrayList<>();
        int i = 1;
        while (signature.charAt(i) != ')') {
            int start = i;
            while (signature.charAt(i) == '[')
                i++;
            int end = signature.charAt(i) == 'L' ? signature.indexOf(';', i) + 1 : i + 1;
            String d = signature.substring(start, end);
            if (loader == null && (d.startsWith("L") || d.startsWith("[")))
                types.add(Object.class);
            else if (d.startsWith("["))
                types.add(Class.forName(d.replace('/', '.'), false, loader));
            else if (d.startsWith("L"))
                types.add(Class.forName(d.substring(1, d.length() - 1).replace('/', '.'), false, loader));
            else
                types.add(List.of(boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class,
                        double.class).get("ZBCSIJFD".indexOf(d.charAt(0))));
            i = end;
        }
        return types.toArray(new Class<?>[0]);
    }

    // The binder calls these with the entry of the native that was called.

    private static void dispatch(Entry e, Object self) {
        e.call(self);
    }

    private static void dispatch(Entry e, Object self, int a) {
        e.call(self, a);
    }

    private static void dispatch(Entry e, Object self, Object a) {
        e.call(self, a);
    }

    private static void dispatch(Entry e, Object self, Object a, Object b) {
        e.call(self, a, b);
    }

    private static void dispatch(Entry e, Object self, Object a, Object b, Object c) {
        e.call(self, a, b, c);
    }
}
