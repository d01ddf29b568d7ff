/* Stand-in (not product code) for Mono for Android's TypeManager: it attaches a Java peer of a C# class
 * (an altato class) to a Java stand-in for its C# object. A host (an example, a test: the C# app's
 * part) registers, per managed type name, a factory of such stand-ins; Activate, which a peer's
 * constructor calls, makes one and attaches it, as the real runtime constructs the C# object. The
 * attachment is a weak identity map, Java peer to stand-in: Runtime's dispatch finds there the
 * object to call. A host that creates a Java peer itself (the "created from C#" case) attaches its
 * stand-in with attach. */
package mono.android;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypeManager {
    /** Makes the stand-in for the C# object of a Java peer being constructed with args. */
    public interface Factory {
        Object create(Object javaPeer, Object[] args);
    }

    private static final Map<String, Factory> factories = new ConcurrentHashMap<>();
    private static final Map<Key, Object> peers = new HashMap<>();
    private static final ReferenceQueue<Object> collected = new ReferenceQueue<>();

    private TypeManager() {
    }

    /** A Java peer, held weakly and compared by identity. */
    private static final class Key extends WeakReference<Object> {
        private final int hash;

        Key(Object javaPeer, ReferenceQueue<Object> queue) {
            super(javaPeer, queue);
            hash = System.identityHashCode(javaPeer);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            return o == this || (o instanceof Key && ((Key) o).get() != null && ((Key) o).get() == get());
        }
    }

    /** The type name without its assembly: "mmMobile.Droid.X, mmMobile.Droid" is "mmMobile.Droid.X". */
    static String typeName(String managedType) {
        int comma = managedType.indexOf(',');
        return (comma < 0 ? managedType : managedType.substring(0, comma)).trim();
    }

    /** Registers (null: removes) the factory of a managed type, named with or without its assembly. */
    public static void register(String managedType, Factory factory) {
        if (factory == null)
            factories.remove(typeName(managedType));
        else
            factories.put(typeName(managedType), factory);
    }

    /** Attaches peer (null: detaches) to javaPeer. */
    public static synchronized void attach(Object javaPeer, Object peer) {
        for (Object k; (k = collected.poll()) != null; )
            peers.remove(k);
        if (peer == null)
            peers.remove(new Key(javaPeer, null));
        else
            peers.put(new Key(javaPeer, collected), peer);
    }

    /** The stand-in attached to javaPeer, or null. */
    public static synchronized Object peerOf(Object javaPeer) {
        return peers.get(new Key(javaPeer, null));
    }

    /**
     * Called by a Java peer's constructor: sig names the managed types of the constructor's
     * parameters, ':'-separated, one per element of parameterList. Nothing happens if instance has
     * a stand-in already or its type has no factory; otherwise the factory's stand-in is attached.
     */
    public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
        int typeN = sig.isEmpty() ? 0 : sig.split(":").length;
        if (typeN != parameterList.length)
            throw new IllegalArgumentException("Unable to activate " + typeName + ": " + typeN + " parameter types ("
                    + sig + ") for " + parameterList.length + " arguments");
        if (peerOf(instance) != null)
            return;
        Factory factory = factories.get(typeName(typeName));
        // A type without a factory leaves the peer unattached; Mono for Android's Activate throws
        // when it cannot load the managed type.
        if (factory == null)
            return;
        Object peer = factory.create(instance, parameterList);
        if (peer != null)
            attach(instance, peer);
    }
}
